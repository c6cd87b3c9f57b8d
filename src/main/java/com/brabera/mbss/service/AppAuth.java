/*
 * Serializable key that identifies an application authorization by package and user id. equals and
 * hashCode both use just these two fields and treat two nulls as equal, so instances work as hash
 * keys.
 */
package com.brabera.mbss.service;

import java.io.Serializable;

/**
 * Application authorization key.
 */
public class AppAuth implements Serializable {
    private static final long serialVersionUID = 1L;

    public Package appPackage;
    public String userID;

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof AppAuth) {
            final AppAuth obj2 = (AppAuth) o;
            if (appPackage == null ? obj2.appPackage != null : !appPackage.equals(obj2
                    .appPackage)) {
                return false;
            }
            if (userID == null ? obj2.userID != null : !userID.equals(obj2.userID)) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int hash = 1;
        // Combines the fields with the usual multiplier of 31; a null field adds 0, matching how
        // equals treats nulls.
        hash = prime * hash + (appPackage == null ? 0 : appPackage.hashCode());
        hash = prime * hash + (userID == null ? 0 : userID.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "AppAuth [appPackage=" + appPackage + ", userID=" + userID + "]";
    }
}
