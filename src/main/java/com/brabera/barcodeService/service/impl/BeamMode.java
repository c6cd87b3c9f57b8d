/*
 * Chooses whether BeamRunnable invokes the listener's start and stop callbacks itself (Wrapper).
 */
package com.brabera.barcodeService.service.impl;

enum BeamMode
{
	Service, Wrapper
}
