package kr.soltadex.wingmix.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class MD5Util {

    /** MD5 of the UTF-8 bytes, as 32 lower-case hex characters. */
    public static String getMD5Str32(String source) {
        return DigestUtils.md5DigestAsHex(source.getBytes(StandardCharsets.UTF_8));
    }
}
