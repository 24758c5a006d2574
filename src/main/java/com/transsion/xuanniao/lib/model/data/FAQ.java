/*
 * Each entry is one question title with its answer split into several strings.
 */
package com.transsion.xuanniao.lib.model.data;

import java.util.List;

/**
 * Result of /xuanniao/faq/get.
 */
public class FAQ {
    public List<Content> contents;

    public static class Content {
        public String title;
        public String[] answer;
    }
}
