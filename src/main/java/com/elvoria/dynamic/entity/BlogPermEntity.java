package com.elvoria.dynamic.entity;

/**
 * 说说权限 (the "data" object read by BlogJsonParser.parsePermission)
 */
public class BlogPermEntity {
}
