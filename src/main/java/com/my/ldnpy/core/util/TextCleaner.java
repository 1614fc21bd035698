package com.my.ldnpy.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares text for synthesis and cuts it into pieces a request can take.
 */
public class TextCleaner {
    /**
     * Chinese and ASCII punctuation, newline and space; a piece may end just after any of them.
     */
    private static final String BREAKS = "。！？；，,.!?;\n ";

    /** Removes zero-width characters and byte-order marks and trims the text. */
    public static String normalizeText(String content) {
        // U+200B to U+200F cover the zero-width space, joiners and direction marks; U+FEFF is the
        // byte-order mark. null gives "".
        return content == null ? "" : content.replaceAll("[\u200b-\u200f\ufeff]", "").trim();
    }

    /**
     * Cuts the text into pieces of at most widthLimit characters, each ending at the last
     * punctuation or space inside the limit when there is one; blank pieces are left out.
     */
    public static List<String> splitToList(String text, int widthLimit) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        // widthLimit must be at least 1; with 0, end equals start and the loop never advances.
        while (start < text.length()) {
            int end = Math.min(start + widthLimit, text.length());
            if (end < text.length()) {
                // i > start keeps the first character from ending a piece. With no break found,
                // the hard cut stays: "ab,cd" with limit 4 gives "ab," and "cd".
                for (int i = end - 1; i > start; i--) {
                    if (BREAKS.indexOf(text.charAt(i)) >= 0) {
                        end = i + 1;
                        break;
                    }
                }
            }
            String piece = text.substring(start, end);
            // Blank pieces are dropped, but kept pieces keep their own spaces.
            if (piece.trim().length() > 0) {
                pieces.add(piece);
            }
            start = end;
        }
        return pieces;
    }

    /**
     * Like splitToList, but the limit counts display width: a CJK or other wide character counts
     * two, any other one.
     */
    public static List<String> splitByWidth(String text, int widthLimit) {
        List<String> pieces = new ArrayList<>();
        StringBuilder piece = new StringBuilder();
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Every char above U+2E80 counts 2, including each half of a surrogate pair. "ab中"
            // with limit 3 gives "ab" and "中".
            int w = c > 0x2e80 ? 2 : 1;
            // piece.length() > 0 lets a character wider than the limit take a piece of its own, so
            // the text always moves on.
            if (width + w > widthLimit && piece.length() > 0) {
                if (piece.toString().trim().length() > 0) {
                    pieces.add(piece.toString());
                }
                piece.setLength(0);
                width = 0;
            }
            piece.append(c);
            width += w;
        }
        if (piece.toString().trim().length() > 0) {
            pieces.add(piece.toString());
        }
        return pieces;
    }
}
