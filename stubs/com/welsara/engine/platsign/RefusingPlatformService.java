/*
 * Stand-in for the launcher's licence server (com.garsavel.launcher's PlatformService), which
 * can't be had: it always refuses, with no series, and asks for full screen.
 */
package com.welsara.engine.platsign;

public class RefusingPlatformService extends IPlatformService.Stub {

	@Override
	public String getSeries() {
		return "";
	}

	@Override
	public boolean getFullScreen() {
		return true;
	}
}
