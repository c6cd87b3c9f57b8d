package com.brabera.mbss.service;

/**
 * Order matters: setAction compares ordinals against REQ_BEAM_REPORT, so new constants must go
 * after it.
 */
public enum PushMessage$Action {
	UPDATE_LICENSE,
	INVALIDATE_LICENSE,
	REQ_BEAM_REPORT,
	PULL_MSGS
}
