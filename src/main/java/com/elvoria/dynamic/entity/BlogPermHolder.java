/*
 * Wraps one BlogPermEntity created with the holder; no setter replaces it.
 */
package com.elvoria.dynamic.entity;

public class BlogPermHolder {
    private BlogPermEntity perm = new BlogPermEntity();

    public final BlogPermEntity getPerm() {
        return this.perm;
    }
}
