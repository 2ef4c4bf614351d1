package com.welsara.engine.platsign;

// The launcher's platform (licence) service, as PlatSignatureWrapper calls it.
interface IPlatformService {
    String getSeries();
    boolean getFullScreen();
}
