// Stand-in for the Ohayoo LG SDK's full-screen video request.
package com.ss.union.sdk.ad.dto;

public class LGFullScreenVideoAdDTO extends LGBaseConfigAdDTO {
}
