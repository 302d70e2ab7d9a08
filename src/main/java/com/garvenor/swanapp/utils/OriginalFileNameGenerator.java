/*
 * Names each disk-cached image file by its full URI string; a null URI becomes "null".
 */
package com.garvenor.swanapp.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * 自己定义cache图片名及路径
 */
public class OriginalFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri);
    }

}
