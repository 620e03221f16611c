/*
 * Turns permission identifiers into one short joined label for prompts, mapping known permissions
 * to display names and merging duplicates.
 */
package com.valtavo.msdk.permission.permission;

import android.Manifest;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 权限的中文名称
 */
public class PermissionUtils {
    private static PermissionUtils mInstance;

    public static PermissionUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionUtils();
        }
        return mInstance;
    }

    // 相同分组的权限只显示一次，如 “电话、存储”
    public String getPermissionNames(List<String> permissions) {
        // A LinkedHashSet drops repeated names but keeps first-seen order, so READ_PHONE_STATE,
        // READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE becomes 电话、存储, and an empty list gives an
        // empty string.
        Set<String> names = new LinkedHashSet<>();
        for (String permission : permissions) {
            names.add(getPermissionName(permission));
        }
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(name);
        }
        return builder.toString();
    }

    private String getPermissionName(String permission) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return "电话";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储";
            default:
                // Unmapped permissions show the text after the last dot, e.g.
                // android.permission.CAMERA gives CAMERA; with no dot, lastIndexOf is -1 and the
                // whole string is kept.
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }
}
