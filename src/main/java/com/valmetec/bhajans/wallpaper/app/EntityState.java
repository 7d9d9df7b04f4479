/*
 * The reader passes each raw character to next on its current state. next grows the input and
 * output buffers and returns the new state. end and flush turn a finished or cut-short entity into
 * the text to be returned. holdsInput and needsFlush let the reader ask whether characters are
 * still held and whether a numeric entity must be decoded when the text ends. Named entities come
 * from a table built once from a space-separated list.
 */
package com.valmetec.bhajans.wallpaper.app;

import java.util.HashMap;
import java.util.Map;

/**
 * The states of EntityDecodingReader. While an entity is pending, the output buffer holds its raw
 * text from the '&' on, so that it can be given back as written when it turns out not to be one,
 * and the input buffer holds the name of a named entity. A decoded entity replaces the raw text.
 */
enum EntityState {
    // Plain text: each character is returned as it is read.
    NORMAL,
    // The output buffer is being returned.
    FLUSHING,
    // The output buffer is being returned, and its last character is an '&' that starts an entity.
    FLUSHING_WITHIN_AMP,
    // After '&'.
    IN_AMP,
    // After '&' and a letter: a named entity such as "&amp;".
    IN_NAME,
    // After "&#".
    IN_NUMBER,
    // After "&#x" or "&#X".
    IN_HEX_PREFIX,
    // After "&#" and a decimal digit, as in "&#233;".
    IN_DECIMAL,
    // After "&#x" and a hex digit, as in "&#xE9;".
    IN_HEX;

    // The named entities of HTML 4, with apos, as name and code point pairs.
    private static final Map<String, Integer> NAMES = new HashMap<String, Integer>();

    // No name in the table is longer than this.
    private static final int LONGEST_NAME = 8;

    static {
        // The list alternates name and decimal code point, so each even index holds a name and the
        // next index its value.
        String[] pairs = (""
            + "quot 34 amp 38 apos 39 lt 60 gt 62 nbsp 160 iexcl 161 cent 162 pound 163 curren 164 yen 165 "
            + "brvbar 166 sect 167 uml 168 copy 169 ordf 170 laquo 171 not 172 shy 173 reg 174 macr 175 "
            + "deg 176 plusmn 177 sup2 178 sup3 179 acute 180 micro 181 para 182 middot 183 cedil 184 sup1 "
            + "185 ordm 186 raquo 187 frac14 188 frac12 189 frac34 190 iquest 191 Agrave 192 Aacute 193 "
            + "Acirc 194 Atilde 195 Auml 196 Aring 197 AElig 198 Ccedil 199 Egrave 200 Eacute 201 Ecirc "
            + "202 Euml 203 Igrave 204 Iacute 205 Icirc 206 Iuml 207 ETH 208 Ntilde 209 Ograve 210 Oacute "
            + "211 Ocirc 212 Otilde 213 Ouml 214 times 215 Oslash 216 Ugrave 217 Uacute 218 Ucirc 219 Uuml "
            + "220 Yacute 221 THORN 222 szlig 223 agrave 224 aacute 225 acirc 226 atilde 227 auml 228 "
            + "aring 229 aelig 230 ccedil 231 egrave 232 eacute 233 ecirc 234 euml 235 igrave 236 iacute "
            + "237 icirc 238 iuml 239 eth 240 ntilde 241 ograve 242 oacute 243 ocirc 244 otilde 245 ouml "
            + "246 divide 247 oslash 248 ugrave 249 uacute 250 ucirc 251 uuml 252 yacute 253 thorn 254 "
            + "yuml 255 OElig 338 oelig 339 Scaron 352 scaron 353 Yuml 376 fnof 402 circ 710 tilde 732 "
            + "Alpha 913 Beta 914 Gamma 915 Delta 916 Epsilon 917 Zeta 918 Eta 919 Theta 920 Iota 921 "
            + "Kappa 922 Lambda 923 Mu 924 Nu 925 Xi 926 Omicron 927 Pi 928 Rho 929 Sigma 931 Tau 932 "
            + "Upsilon 933 Phi 934 Chi 935 Psi 936 Omega 937 alpha 945 beta 946 gamma 947 delta 948 "
            + "epsilon 949 zeta 950 eta 951 theta 952 iota 953 kappa 954 lambda 955 mu 956 nu 957 xi 958 "
            + "omicron 959 pi 960 rho 961 sigmaf 962 sigma 963 tau 964 upsilon 965 phi 966 chi 967 psi 968 "
            + "omega 969 thetasym 977 upsih 978 piv 982 ensp 8194 emsp 8195 thinsp 8201 zwnj 8204 zwj 8205 "
            + "lrm 8206 rlm 8207 ndash 8211 mdash 8212 lsquo 8216 rsquo 8217 sbquo 8218 ldquo 8220 rdquo "
            + "8221 bdquo 8222 dagger 8224 Dagger 8225 bull 8226 hellip 8230 permil 8240 prime 8242 Prime "
            + "8243 lsaquo 8249 rsaquo 8250 oline 8254 frasl 8260 euro 8364 image 8465 weierp 8472 real "
            + "8476 trade 8482 alefsym 8501 larr 8592 uarr 8593 rarr 8594 darr 8595 harr 8596 crarr 8629 "
            + "lArr 8656 uArr 8657 rArr 8658 dArr 8659 hArr 8660 forall 8704 part 8706 exist 8707 empty "
            + "8709 nabla 8711 isin 8712 notin 8713 ni 8715 prod 8719 sum 8721 minus 8722 lowast 8727 "
            + "radic 8730 prop 8733 infin 8734 ang 8736 and 8743 or 8744 cap 8745 cup 8746 int 8747 there4 "
            + "8756 sim 8764 cong 8773 asymp 8776 ne 8800 equiv 8801 le 8804 ge 8805 sub 8834 sup 8835 "
            + "nsub 8836 sube 8838 supe 8839 oplus 8853 otimes 8855 perp 8869 sdot 8901 lceil 8968 rceil "
            + "8969 lfloor 8970 rfloor 8971 lang 9001 rang 9002 loz 9674 spades 9824 clubs 9827 hearts "
            + "9829 diams 9830").split(" ");
        for (int i = 0; i < pairs.length; i += 2) {
            NAMES.put(pairs[i], Integer.valueOf(pairs[i + 1]));
        }
    }

    /**
     * Takes one raw character and returns the next state. A state that returns FLUSHING or
     * FLUSHING_WITHIN_AMP has left in the output buffer what is to be returned in place of the
     * characters it took; NORMAL means the character itself is returned.
     */
    final EntityState next(char c, CharBuffer input, CharBuffer output) {
        switch (this) {
            case IN_AMP:
                if (c == '#') {
                    output.push(c);
                    return IN_NUMBER;
                }
                // In radix 36, digit gives 10 or more only for an ASCII letter, so a name must
                // start with a letter and "&1" ends at once.
                if (digit(c, 36) >= 10) {
                    input.push(c);
                    output.push(c);
                    return IN_NAME;
                }
                // Anything else, such as the space in "& b", gives back "&" followed by the
                // character.
                return end(c, input, output);
            case IN_NAME:
                if (c == ';') {
                    // input holds only the name, without '&' and ';', so "&amp;" looks up "amp".
                    // The lookup is case-sensitive, since "Agrave" and "agrave" are different
                    // entries.
                    Integer code = NAMES.get(input.toString());
                    if (code != null) {
                        // Every named entity is a single char.
                        output.clear();
                        output.push((char) code.intValue());
                    } else {
                        // An unknown name is given back as written.
                        output.push(c);
                    }
                    return FLUSHING;
                }
                // Letters and digits continue the name up to LONGEST_NAME characters. A ninth, as
                // in "&abcdefghi", ends it, and the raw text comes back as written.
                if ((digit(c, 36) >= 0) && (input.length < LONGEST_NAME)) {
                    input.push(c);
                    output.push(c);
                    return IN_NAME;
                }
                // A name cut short, as in "&amp ", is not decoded: flush leaves it alone, so
                // "&amp" comes back as written, followed by the character.
                return end(c, input, output);
            case IN_NUMBER:
                if ((c == 'x') || (c == 'X')) {
                    output.push(c);
                    return IN_HEX_PREFIX;
                }
                if (digit(c, 10) >= 0) {
                    output.push(c);
                    return IN_DECIMAL;
                }
                // "&#;" or "&# " give back "&#" plus the character, because flush needs at least
                // three characters.
                return end(c, input, output);
            case IN_HEX_PREFIX:
                if (digit(c, 16) >= 0) {
                    output.push(c);
                    return IN_HEX;
                }
                // "&#xg" keeps "&#x" as written, since flush finds no digits after the prefix, and
                // then returns "g".
                return end(c, input, output);
            case IN_DECIMAL:
            case IN_HEX:
                // The radix follows the state, so "&#12a" ends the decimal at 'a' while "&#x12a"
                // takes it as a digit.
                if (digit(c, (this == IN_HEX) ? 16 : 10) >= 0) {
                    output.push(c);
                    return this;
                }
                if (c == ';') {
                    // The ';' is never pushed, so flush sees only "&#65" and replaces it with "A",
                    // and the ';' itself is dropped.
                    flush(output);
                    return FLUSHING;
                }
                // Any other character ends the number without a ';': "&#65 " gives "A" and then
                // the space, through flush in end.
                return end(c, input, output);
            default:
                // The flushing states are left by the reader before it reads again.
                if (c == '&') {
                    // Both buffers are emptied so that leftovers of the previous entity cannot sit
                    // in front of the new '&'.
                    input.clear();
                    output.clear();
                    output.push(c);
                    return IN_AMP;
                }
                return NORMAL;
        }
    }

    /**
     * True while the characters taken so far may still be an entity, so nothing can be returned.
     */
    final boolean holdsInput() {
        return (this == IN_AMP) || (this == IN_NAME) || (this == IN_NUMBER) || (this == IN_HEX_PREFIX)
                || (this == IN_DECIMAL) || (this == IN_HEX);
    }

    /**
     * True when the pending entity is a numeric one with digits, which flush decodes when it is cut
     * short.
     */
    final boolean needsFlush() {
        return (this == IN_DECIMAL) || (this == IN_HEX);
    }

    /**
     * Decodes the numeric entity whose raw text ("&#233" or "&#xE9") fills the output buffer. As in
     * browsers, the closing ';' may be missing, and zero, surrogates and values beyond Unicode give
     * U+FFFD. Anything else in the buffer is left as written.
     */
    static void flush(CharBuffer output) {
        // Only text that starts with "&#" and has at least one more character counts as numeric.
        // The raw text of a named entity leaves here unchanged.
        if ((output.length < 3) || (output.charAt(0) != '&') || (output.charAt(1) != '#')) {
            return;
        }
        int radix = 10;
        int start = 2;
        if ((output.charAt(2) == 'x') || (output.charAt(2) == 'X')) {
            radix = 16;
            start = 3;
        }
        if (start >= output.length) {
            return;
        }
        int code = 0;
        for (int i = start; i < output.length; i++) {
            int d = digit(output.charAt(i), radix);
            if (d < 0) {
                return;
            }
            // The cap keeps code small enough that code * 16 + 15 cannot overflow an int. Any
            // capped value is still above 0x10FFFF, so it becomes U+FFFD. Example: "&#xE9" gives
            // 14, then 14 * 16 + 9 = 233.
            code = Math.min((code * radix) + d, 0x110000);
        }
        if ((code == 0) || (code > 0x10FFFF) || ((code >= 0xD800) && (code <= 0xDFFF))) {
            code = 0xFFFD;
        }
        output.clear();
        // Code points above 0xFFFF come out as a surrogate pair, so "&#x1F600" pushes two chars.
        for (char c : Character.toChars(code)) {
            output.push(c);
        }
    }

    /**
     * Ends a pending entity at a character that cannot continue it. The raw text, decoded by flush
     * where it is numeric, is returned, then the character, unless the character is an '&' that
     * starts the next entity.
     */
    private static EntityState end(char c, CharBuffer input, CharBuffer output) {
        // Decoding first means a numeric entity without ';' yields its character before c:
        // "&#233x" gives the character 233 and then "x".
        flush(output);
        output.push(c);
        if (c == '&') {
            // The '&' stays last in the output as the start of the next entity, and input is
            // emptied to collect that entity's name.
            input.clear();
            return FLUSHING_WITHIN_AMP;
        }
        return FLUSHING;
    }

    // The value of an ASCII digit or letter in the radix, or -1.
    private static int digit(char c, int radix) {
        // Only ASCII counts. A letter's value is its place in the alphabet plus 10, so 'E' is 14,
        // and a value not below the radix gives -1, as 'g' does in radix 16.
        int value = -1;
        if ((c >= '0') && (c <= '9')) {
            value = c - '0';
        } else if ((c >= 'a') && (c <= 'z')) {
            value = c - 'a' + 10;
        } else if ((c >= 'A') && (c <= 'Z')) {
            value = c - 'A' + 10;
        }
        return (value < radix) ? value : -1;
    }
}
