package kr.soltadex.wingmix.utils;

/** The platform's MD5 text (32 lower-case hex characters of the UTF-8 bytes). */
public class MD5Util extends kr.soltadex.common.util.MD5Util {
}
