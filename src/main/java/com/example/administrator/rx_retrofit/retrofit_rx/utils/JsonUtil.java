/*
 * Pretty-prints JSON text in a single pass. It tracks nesting depth and whether the current
 * character is inside a string literal, breaks lines after opening brackets and commas and before
 * closing brackets, and drops whitespace found outside strings.
 */
package com.example.administrator.rx_retrofit.retrofit_rx.utils;

/**
 * 日志用的 JSON 格式化（缩进、换行），不做校验；字符串内的括号、逗号原样保留，不以 { 或 [ 开头的文本原样返回
 */
public class JsonUtil {
    private static final String INDENT = "    ";

    public static String formatJson(String json) {
        if (json == null) {
            return null;
        }
        String trimmed = json.trim();
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
            return json;
        }
        StringBuilder sb = new StringBuilder();
        int level = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // Inside a string every character is copied, and a backslash copies the following
            // character too, so an escaped quote does not end the string.
            if (inString) {
                sb.append(c);
                if (c == '\\' && i + 1 < json.length()) {
                    sb.append(json.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
                continue;
            }
            switch (c) {
                case '"':
                    inString = true;
                    sb.append(c);
                    break;
                case '{':
                case '[':
                    // Trace: {"a":[1,2]} becomes {, then "a": [ indented 4, then 1, and 2 indented
                    // 8, then ] indented 4, then } at column 0.
                    sb.append(c).append('\n');
                    level++;
                    indent(sb, level);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    // If closing brackets outnumber opening ones, level goes negative and indent
                    // then adds nothing, because its loop never runs.
                    level--;
                    indent(sb, level);
                    sb.append(c);
                    break;
                case ',':
                    sb.append(c).append('\n');
                    indent(sb, level);
                    break;
                case ':':
                    sb.append(": ");
                    break;
                default:
                    // Dropping whitespace outside strings discards any existing layout, so
                    // already-formatted input is reformatted cleanly.
                    if (!Character.isWhitespace(c)) {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    private static void indent(StringBuilder sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append(INDENT);
        }
    }
}
