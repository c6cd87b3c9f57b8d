/*
 * Describes a notification to show, with nested types for the expanded view, the tap intent,
 * action buttons and the light. clone makes new nested objects and arrays, so editing a copy does
 * not change the source. BigView copies its lines array, and IntentData and Action copy through
 * their copy constructors. Light has only primitive fields, so the shallow Object clone is enough.
 */
package com.brabera.mbss.service;

import java.util.Arrays;

/**
 * Defines a BSA notification.
 */
public class BSANotification implements Cloneable {
	
	public enum BigType {
		Picture, 
		Text, 
		Inbox
	}
	
	/**
	 * The text field is used by the Text type and lines by Inbox; the other fields are common to
	 * all types.
	 */
	public static class BigView implements Cloneable {
		public BigType type;
		public String bigTitle;
		public String summary;
		public String picture;
		public String largeIcon;
		
		// Text
		public String text;
		
		// Inbox
		public String [] lines;
		
		public BigView() {
		}
		
		public BigView(BigType type) {
			this.type = type;
		}
		
		public BigView clone() throws CloneNotSupportedException {
			BigView other = (BigView) super.clone();
			if(lines != null) {
				// Strings are immutable, so copying the array is enough to separate the copy from
				// the source.
				other.lines = Arrays.copyOf(lines, lines.length);
			}
			return other;
		}

		@Override
		public String toString() {
			return "BigView [type=" + type + ", bigTitle=" + bigTitle
					+ ", summary=" + summary + ", picture=" + picture
					+ ", largeIcon=" + largeIcon + ", text=" + text + ", lines="
					+ Arrays.toString(lines) + "]";
		}
	}
	
	public static class IntentData implements Cloneable {
		public String type;
		public String action;
		public String url;
		/**
		 * Starts as an empty Props, so extra is non-null in every instance built by these
		 * constructors.
		 */
		public Props extra = new Props();

		public IntentData() {
		}

		public IntentData(String action, String url) {
			super();
			this.action = action;
			this.url = url;
		}
		
		public IntentData(IntentData other) {
			this(other.action, other.url);
			type = other.type;
			// The copy gets its own Props, filled from the source's entries.
			extra.putAll(other.extra);
		}

		@Override
		public IntentData clone() {
			return new IntentData(this);
		}
		
		@Override
		public String toString() {
			return "{action: " + action + ", url: " + url + "}";
		}
	}
	
	public static class Action extends IntentData implements Cloneable {
		public int icon;
		public String title;
		
		public Action() {
		}
		
		public Action(Action other) {
			super(other);
			icon = other.icon;
			title = other.title;
		}
		
		public Action(String action, String url, int icon, String title) {
			super(action, url);
			this.icon = icon;
			this.title = title;
		}
		
		@Override
		public Action clone() {
			// Uses the copy constructor, so icon and title are copied along with the IntentData
			// fields.
			return new Action(this);
		}
		
		@Override
		public String toString() {
			return "{icon: " + icon + ", title: " + title + ", action: " + action + ", url: " + url + "}";
		}
		
	}

	public static class Light implements Cloneable {
		public int argb;
		public int onMs;
		public int offMs;
		
		public Light() {}
		
		public Light(int argb, int onMs, int offMs) {
			this.argb = argb;
			this.onMs = onMs;
			this.offMs = offMs;
		}

		@Override
		public Light clone() throws CloneNotSupportedException {
			return (Light) super.clone();
		}

		@Override
		public String toString() {
			return "Light [argb=" + argb + ", onMs=" + onMs + ", offMs=" + offMs + "]";
		}
		
	}
	
	public String title;
	public String text;
	public String info;
	public String largeIcon;
	public int icon;
	public BigView bigView; // optional, may be null
	public boolean autoCancel;
	public IntentData intent;
	public Action [] actions;
	public int defaults;
	public Light light;
	public int id;
	
	public BSANotification() {}
	
	public BSANotification clone() {
		try {
			// super.clone copies primitives and references as they are; the nested objects are
			// then replaced with copies below.
			BSANotification other = (BSANotification) super.clone();
			if(bigView != null) {
				other.bigView = bigView.clone();
			}
			if(intent != null) {
				other.intent = intent.clone();
			}
			if(actions != null) {
				other.actions = new Action[actions.length];
				for(int i = 0; i < actions.length; ++i) {
					// Each action is cloned into the fresh array, so the two notifications share
					// no Action objects.
					other.actions[i] = actions[i].clone();
				}
			}
			if(light != null) {
				other.light = light.clone();
			}
			return other;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// CloneNotSupportedException is wrapped as an unchecked exception, so callers of clone
			// need no throws clause.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return "BSANotification [title=" + title + ", text=" + text + ", info="
				+ info + ", largeIcon=" + largeIcon + ", icon=" + icon
				+ ", bigView=" + bigView + ", intent=" + intent + ", actions="
				+ Arrays.toString(actions) + ", defaults=" + defaults + "]";
	}
}
