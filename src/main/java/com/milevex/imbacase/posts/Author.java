/*
 * Gson-mapped holder for a post author's name, read from the "name" key.
 */
package com.milevex.imbacase.posts;

import com.google.gson.annotations.SerializedName;

public class Author {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
