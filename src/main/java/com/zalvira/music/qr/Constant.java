/*
 * Holds the prefixes that mark QR payload types; each versioned v1 prefix is also the id its
 * decoder registers under and matches by prefix, next to unversioned base addresses.
 */
package com.zalvira.music.qr;

public class Constant {
    /** EQ V1版本数据的二维码标识 */
    public static final String QR_SCHEMA_V1_EQ = "hiby://plg_eq/v1/";

    /** PEQ V1版本数据的二维码标识 */
    public static final String QR_SCHEMA_V1_PEQ = "hiby://plg_peq/v1/";

    /** MSEB V1版本数据的二维码标识 */
    public static final String QR_SCHEMA_V1_MSEB = "hiby://plg_mseb/v1/";

    /**EQ二维码地址*/
    public static final String QR_SCHEMA_EQ="hiby://plg_eq/";

    /**PEQ二维码地址*/
    public static final String QR_SCHEMA_PEQ="hiby://plg_peq/";

    /**MSEB二维码地址*/
    public static final String QR_SCHEMA_MSEB="hiby://plg_mseb/";


}
