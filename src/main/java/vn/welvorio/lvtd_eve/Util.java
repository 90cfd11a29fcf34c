/*
 * Static helpers: little-endian conversion between integers and byte arrays, case mapping and a
 * collation over the Vietnamese alphabet, binary searches over arrays sorted by that collation,
 * UTF-8 coding, tone and diacritic conversion through parallel character tables, a word lookup
 * that loosens the word step by step until the Engine returns an item, DES helpers, space
 * splitting and a fade-in animation. The only shared state is the constant tables below. The
 * searches call compare2, which calls charCmp and then compare, and charCmp calls toLower, so all
 * of them depend on the order of upperLetters and lowerLetters. convertTone2bytesTo1byte turns a
 * mark's position in ACCENT into the tone code that addTone reads.
 */
package vn.welvorio.lvtd_eve;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import java.io.ByteArrayOutputStream;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.LinkedList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import vn.welvorio.lvtd.engine.Engine;
import vn.welvorio.lvtd.model.WordItem;

public class Util {
	 /**
	  * Writes the low 16 bits of value in little-endian order and drops the rest, so 0x1234
	  * becomes {0x34, 0x12} and 0x12345 gives the same two bytes as 0x2345.
	  */
	 public static byte[] convertInt16ToBytes(int value) {
         int size = 2;
         byte[] ret = new byte[size];
         for (int k = 0; k < size; ++k)
             ret[k] = (byte)(value >> (k * 8));
         return ret;
     }
     
     /**
      * Same little-endian layout over all four bytes, and convertBytesToInt32 is its inverse, so
      * -1 becomes four 0xFF bytes and reads back as -1.
      */
     public static byte[] convertInt32ToBytes(int value) {
     	int size = 4;
         byte[] ret = new byte[size];
         for (int k = 0; k < size; ++k)
             ret[k] = (byte)(value >> (k * 8));
         return ret;
     }
     
     /**
      * Reads src[off] as the low byte and src[off + 1] as the high byte. USigned keeps each byte
      * in 0..255, so a 0xFF byte adds 255 rather than -1 and the result is always 0..65535; for
      * example {0x34, 0x12} gives 0x1234.
      */
     public static int convertBytesToInt16(byte[] src, int off) {
         int size = 2;
         int ret = 0;
         for (int k = 0; k < size; ++k) {
             ret += (USigned(src[k + off]) << (k * 8));
         }
         return ret;
     }
     
     /**
      * The four shifted bytes never overlap, so adding them equals OR-ing them. A top byte of 0x80
      * or more shifts into the sign bit, which gives back the negative int that
      * convertInt32ToBytes wrote.
      */
     public static int convertBytesToInt32(byte[] src, int off) {
     	int size = 4;
         int ret = 0;
         for (int k = 0; k < size; ++k) {
             ret += (USigned(src[k + off]) << (k * 8));
         }
         return ret;
     }
     
     /**
      * Copies len bytes one at a time from src[offSrc] to dst[offDst]. An index past either array
      * throws ArrayIndexOutOfBoundsException only after the earlier bytes are already written.
      */
     public static void copy(byte[] src, int offSrc, byte[] dst, int offDst, int len) {
         for (int k = 0; k < len; ++k) {
             dst[k + offDst] = src[k + offSrc]; 
         }
     }
     public static byte[] convertInt64ToBytes(long value) {
         int size = 8;
         byte[] ret = new byte[size];
         for (int k = 0; k < size; ++k)
             ret[k] = (byte)(value >> (k * 8));
         return ret;
     }
     
     public static long convertBytesToInt64(byte[] src, int off) {
         int size = 8;
         long ret = 0;
         for (int k = 0; k < size; ++k) {
             // The cast to long must come before the shift, because an int shift takes its
             // distance modulo 32 and bytes 4 to 7 would land on bits 0 to 31 again.
             ret += ((long)USigned(src[k + off]) << (k * 8));
         }
         return ret;
     }
     
     /**
      * Copies the first len bytes of src into dst, both starting at index 0.
      */
     public static void copy(byte[] src, byte[] dst, int len) {
         for (int k = 0; k < len; ++k)
             dst[k] = src[k];
     }
     
     // U_Signed_Type_Conversion
     public static int USigned(byte cSigned) { return cSigned < 0 ? (cSigned + 256) : cSigned; }
     
     /***************************************************************************
      * 
      * Public interface methods
      * 
      ***************************************************************************/
     
     /**
      * method to binary search a key in a sorted range of a String array using compare2
      * 
      * note: vector should be sorted into ascending order in advance; if vector is not sorted, this
      * method will eventually fail.
      * 
      * @param key
      *            => the key that needs to be searched
      * @param vector
      *            => the array to be searched
      * @param offset
      *            => the first element of the array to be searched
      * @param len
      *            => the number of elements to be searched; must be at least 1
      * @return LESS if key < vector[offset]; LARGER if key > vector[last]; the index of the matching
      *         element if found; NOT_FOUND otherwise
      */
     public static int extQuickSearch(String key, String[] vector, int offset, int len) {
         // Bounds are inclusive, with iTo = offset + len - 1. The result codes LESS (-2), LARGER
         // (-3) and NOT_FOUND (-1) are all negative, so they cannot clash with a real index.
         int t, iFrom = offset, iTo = offset + len - 1, i = iFrom;
         boolean bFound = false;
         if (iTo < iFrom)
             throw new NegativeArraySizeException("Please check array range!");
     
         // Checking both ends first lets callers tell "before the range" and "after the range"
         // apart from a gap inside it. Example: with vector {"an", "ba", "ca"} and key "bb", the
         // key is above "an" and below "ca". Then t = 1 ("ba") moves iFrom to 2, t = 2 ("ca")
         // moves iTo to 1, and the loop ends with NOT_FOUND.
         if (compare2(key, vector[iFrom]) < 0)
             return (LESS);
     
         else if (compare2(key, vector[iTo]) <= 0) {
             while (iFrom <= iTo) {
                 t = (iFrom + iTo) / 2;
                 if (compare2(key, vector[t]) > 0)
                     iFrom = t + 1;
                 else if (compare2(key, vector[t]) < 0)
                     iTo = t - 1;
                 else {
                     bFound = true;
                     i = t;
                     break;
                 }
             }
             if (bFound)
                 return i;
             return NOT_FOUND;
         } else
             return (LARGER);
     }
     
     /**
      * Returns an insertion point rather than a code: the matching index if key is present,
      * otherwise the index of the first element that sorts after key. That is offset when key
      * precedes the whole range and offset + len when it follows it; NOT_FOUND comes back only for
      * len below 1. Like extQuickSearch, it needs the range sorted by compare2. With {"an", "ba",
      * "ca"} and key "bb", the loop ends with iFrom = 2, so 2 is returned.
      */
     public static int upperBoundSearch(String key, String[] vector, int offset, int len) {
         int t, iFrom = offset, iTo = offset + len - 1, i = iFrom;
         boolean bFound = false;
         if (iTo < iFrom)
             return NOT_FOUND;
     
         if (compare2(key, vector[iFrom]) < 0)
             return iFrom;
     
         else if (compare2(key, vector[iTo]) <= 0) {
             while (iFrom <= iTo) {
                 t = (iFrom + iTo) / 2;
                 if (compare2(key, vector[t]) > 0)
                     iFrom = t + 1;
                 else if (compare2(key, vector[t]) < 0)
                     iTo = t - 1;
                 else {
                     bFound = true;
                     i = t;
                     break;
                 }
             }
             if (bFound)
                 return i;
             // After the loop iFrom is one past iTo, every element left of iFrom compared below
             // key and every element from iFrom on compared above it.
             return iFrom;
     
         } else
             return iTo + 1;
     }
     
     /**
      * method to return the relative sorting sequence of two String arguments
      * 
      * note: a null argument sorts before any non-null one
      * 
      * @param x
      * 
      * @param y
      * @return 0 if X == Y; 1 if X > Y; and -1 if X < Y
      */
     public static int compare(String x, String y) {
     
         if (x == null && y == null)
             return (0);
     
         else if (x == null)
             return (-1);
     
         else if (y == null)
             return (1);
     
         // Compares UTF-16 code values one position at a time, so case and accents count by raw
         // code. When one string runs out first, the shorter one sorts first. The sign matches
         // String.compareTo, so "ab" < "abc" and "B" < "a".
         int k = 0;
         while (k < x.length()) {
             if (k >= y.length())
                 return (1);
             if (x.charAt(k) > y.charAt(k))
                 return (1);
             else if (x.charAt(k) < y.charAt(k))
                 return (-1);
             k++;
         }
     
         if (k >= y.length())
             return (0);
         else
             return (-1);
     }
     
     /**
      * method to map a char to lower case over the Vietnamese alphabet
      * 
      * @param x
      * @return the lower case form of x, or x itself if it has none
      */
     public static char toLower(char x) {
         // Works only because upperLetters and lowerLetters list the same letters at the same
         // positions. A char absent from upperLetters, such as a digit or an already lower-case
         // letter, comes back unchanged.
         int t = upperLetters.indexOf(x);
     
         if (t > -1)
             return lowerLetters.charAt(t);
         else
             return x;
     }
     
     /**
      * Mirror of toLower: the position in lowerLetters picks the upper form, and any other char is
      * returned as is.
      */
     public static char toUpper(char x) {
         int t = lowerLetters.indexOf(x);
     
         if (t > -1)
             return upperLetters.charAt(t);
         else
             return x;
     }
     
     /**
      * Maps char by char, so the result always has the length of x; commonNocase relies on that.
      */
     public static String toLower(String x) {
         StringBuffer buf = new StringBuffer();
     
         for (int i = 0; i < x.length(); i++)
             buf.append(toLower(x.charAt(i)));
     
         return buf.toString();
     }
     
     public static String toUpper(String x) {
         StringBuffer buf = new StringBuffer();
     
         for (int i = 0; i < x.length(); i++)
             buf.append(toUpper(x.charAt(i)));
     
         return buf.toString();
     }
     
     /**
      * case-insensitive comparison of single chars in Vietnamese alphabet order; called by compare2
      * 
      * @return 0 if toLower(x) == toLower(y); -1 if x sorts before y; and 1 otherwise
      */
     public static int charCmp(char x, char y) {
     
         // Letters order by their position in lowerLetters, not by code value, so 'đ' falls
         // between 'd' and 'e'. Non-letters compare with each other by code, and against a letter
         // they sort first when their code is at most 'a' and last otherwise. For example, '5'
         // sorts before 'b' and '~' after it.
         char u, v;
     
         if ((u = toLower(x)) == (v = toLower(y)))
             return (0);
     
         if (lowerLetters.indexOf(u) == -1) {
             if (lowerLetters.indexOf(v) == -1) {
                 if (u <= v)
                     return (-1);
                 else
                     return (1);
             } else {
                 if (u <= 'a')
                     return (-1);
                 else
                     return (1);
             }
         } else {
             if (lowerLetters.indexOf(v) == -1) {
                 if (v <= 'a')
                     return (1);
                 else
                     return (-1);
             } else {
                 if (lowerLetters.indexOf(u) <= lowerLetters.indexOf(v))
                     return (-1);
                 else
                     return (1);
             }
         }
     }
     
     /**
      * method to return the relative sorting sequence of two String arguments over insensitive case comparison of charCmp;
      * strings equal up to case are ordered by compare
      * 
      * @return 0 if X == Y; 1 if X > Y; and -1 if X < Y
      */
     public static int compare2(String x, String y) {
         // The first pass ignores case through charCmp. Only when the strings match all the way
         // and have equal length does compare break the tie by raw code, putting "An" before "an".
         // So compare2 returns 0 only for identical strings, and this is the order the search
         // methods expect.
         int k = 0;
     
         if (x == null && y == null)
             return (0);
     
         else if (x == null)
             return (-1);
     
         else if (y == null)
             return (1);
     
         for (k = 0; k < x.length(); k++) {
             // When y runs out first, y is a proper prefix of x, so x sorts after it.
             if (k >= y.length())
                 return (1);
             if (charCmp(x.charAt(k), y.charAt(k)) != 0){
                 return (charCmp(x.charAt(k), y.charAt(k)));
             	}
         }
     
         if (k >= y.length())
             return (compare(x, y));
         // x is a prefix of y, so x is smaller
     
         else
             return (-1);
     }
     
     /**
      * similar to compare2, but strings equal up to case compare as equal
      * 
      * @return 0 if X == Y; 1 if X > Y; and -1 if X < Y
      */
     public static int compare3(String x, String y) {
         // There is no raw-code tie break as in compare2, so "An" and "an" compare equal, and a
         // search keyed on compare3 treats case variants as one entry.
         int k = 0;
     
         if (x == null && y == null)
             return (0);
     
         else if (x == null)
             return (-1);
     
         else if (y == null)
             return (1);
     
         for (k = 0; k < x.length(); k++) {
             if (k >= y.length())
                 return (1);
             if (charCmp(x.charAt(k), y.charAt(k)) != 0){
                 return (charCmp(x.charAt(k), y.charAt(k)));
             	}
         }
     
         if (k < y.length())
             return (-1);
         // x is a prefix of y, so x is smaller
     
         else
             return (0);
     }
     
     /**
      * method to return the number of case-mapped characters that the two strings have in common from the start
      * 
      * @param x
      * @param y
      * @return n, the number of insensitive case chars held in common in the same order by the two strings
      */
     public static int commonNocase(String x, String y) {
     
         // toLower keeps lengths unchanged, so n, taken from the originals, also bounds lX and lY.
         // For example, "Đèn" and "đèo" lower to "đèn" and "đèo", which share 2 leading chars.
         int i, n = Math.min(x.length(), y.length());
         String lX = toLower(x);
         String lY = toLower(y);
     
         for (i = 0; i < n && lX.charAt(i) == lY.charAt(i); i++);
     
         return i;
     }
     
     /**
      * method to return the number of case-native characters that the two strings have in common from the start
      * 
      * @param x
      * @param y
      * @return n, the number of case-sensitive chars held in common in the same order by the two strings
      */
     public static int commonCase(String x, String y) {
         // Example: "Đèn" and "đèo" give 0 here, because 'Đ' and 'đ' differ.
         int i, n = Math.min(x.length(), y.length());
     
         for (i = 0; i < n && x.charAt(i) == y.charAt(i); i++);
     
         return i;
     }
     
     public static String UTF8Decode(byte[] in, int offset, int length) {
         StringBuffer buff = new StringBuffer();
         // Decodes the range [offset, offset + length) one sequence at a time, and the high bits
         // of the lead byte choose the sequence length. Continuation bytes are taken with ++i
         // without a check against max, so the range must end on a sequence boundary.
         int i = offset;
         int max = offset + length;
         while (i < max) {
             char c = 0;
             if ((in[i] & 0x80) == 0) {
                 c = (char) in[i];
             } else if ((in[i] & 0xE0) == 0xC0) {
                 // Example: 0xC3 0xA1 gives (0x03 << 6) | 0x21 = 0xE1, the char 'á'.
                 c |= (in[i] & 0x1F) << 6;
                 c |= (in[++i] & 0x3F) << 0;
             } else if ((in[i] & 0xF0) == 0xE0) {
                 c |= (in[i] & 0x0F) << 12;
                 c |= (in[++i] & 0x3F) << 6;
                 c |= (in[++i] & 0x3F) << 0;
             } else if ((in[i] & 0xF8) == 0xF0) {
                 c |= (in[i] & 0x07) << 18;
                 c |= (in[++i] & 0x3F) << 12;
                 c |= (in[++i] & 0x3F) << 6;
                 c |= (in[++i] & 0x3F) << 0;
             } else {
                 // A lead byte that fits none of the patterns, such as a stray continuation byte
                 // 10xxxxxx, becomes a single '?' and decoding resumes at the next byte.
                 c = '?';
             }
     
             buff.append(c);
     
             i++;
         }
     
         return buff.toString();
     }
     
     public static byte[] UTF8Encode(String text) {
     
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
     
         try {
             char t;
     
             // Each char is encoded on its own by its 16-bit value: one byte below 0x80, two below
             // 0x800, otherwise three. For example, 'á' (0xE1) gives 0xC3 0xA1 and 'ạ' (0x1EA1)
             // gives 0xE1 0xBA 0xA1.
             int c, strlen = text.length();
             for (int i = 0; i < strlen; i++) {
     
                 t = text.charAt(i);
                 c = t & 0xFFFF;
     
                 if (c >= 0x00000 && c < 0x00080) {
                     bos.write((byte) ((c >>> 0) & 0xFF));
                 } else if (c > 0x0007F && c < 0x00800) {
                     bos.write((byte) ((((c >>> 6) & 0x1F) | 0xC0)));
                     bos.write((byte) ((((c >>> 0) & 0x3F) | 0x80)));
                 } else if (c > 0x007FF && c < 0x10000) {
                     bos.write((byte) ((((c >>> 12) & 0x0F) | 0xE0)));
                     bos.write((byte) ((((c >>> 6) & 0x3F) | 0x80)));
                     bos.write((byte) ((((c >>> 0) & 0x3F) | 0x80)));
                 } else if (c > 0x0FFFF && c < 0xFFFFF) {
                     bos.write((byte) ((((c >>> 18) & 0x07) | 0xF0)));
                     bos.write((byte) ((((c >>> 12) & 0x3F) | 0x80)));
                     bos.write((byte) ((((c >>> 6) & 0x3F) | 0x80)));
                     bos.write((byte) ((((c >>> 0) & 0x3F) | 0x80)));
                 }
             }
     
             bos.flush();
     
         } catch (Exception ex) { /* Do nothing */
         }
         // Bytes written before any exception are kept. A null text throws at text.length() inside
         // the try and yields an empty array, and an empty string does too.
         return bos.toByteArray();
     }
     
     /**
      * These tables are read by position. PLUS_ACUTE, PLUS_GRAVE, PLUS_HOOK, PLUS_TIDLE and
      * PLUS_DOT_BELOW each line up with VI_VOWELS, PLUS_CIRCUMFLEX with CAN_CIRCUMFLEX, PLUS_HORN
      * with CAN_HORN, PLUS_BREVE with CAN_BREVE and PLUS_STROKE with CAN_STROKE. An entry may only
      * change together with its partner at the same index.
      */
     static final String PLUS_ACUTE = "áắấéếíóốớúứýÁẮẤÉẾÍÓỐỚÚỨÝ";
     static final String CAN_CIRCUMFLEX = "aáàảãạeéèẻẽẹoóòỏõọAÁÀẢÃẠEÉÈẺẼẸOÓÒỎÕỌ";
     static final String CAN_BREVE = "aáàảãạAÁÀẢÃẠ";
     static final String PLUS_BREVE = "ăắằẳẵặĂẮẰẲẴẶ";
     static final String VI_VOWELS = "aăâeêioôơuưyAĂÂEÊIOÔƠUƯY";
     static final String PLUS_CIRCUMFLEX = "âấầẩẫậêếềểễệôốồổỗộÂẤẦẨẪẬÊẾỀỂỄỆÔỐỒỔỖỘ";
     static final String CAN_HORN = "oóòỏõọuúùủũụOÓÒỎÕỌUÚÙỦŨỤ";
     static final String PLUS_HORN = "ơớờởỡợưứừửữựƠỚỜỞỠỢƯỨỪỬỮỰ";
     static final String CHAR_HORE = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
     static final String CAN_STROKE = "dD";
     static final String PLUS_STROKE = "đĐ";
     static final String NUMBER = "0123456789";
     static final String PLUS_HOOK = "ảẳẩẻểỉỏổởủửỷẢẲẨẺỂỈỎỔỞỦỬỶ";
     static final String PLUS_TIDLE = "ãẵẫẽễĩõỗỡũữỹÃẴẪẼỄĨÕỖỠŨỮỸ";
     static final String PLUS_DOT_BELOW = "ạặậẹệịọộợụựỵẠẶẬẸỆỊỌỘỢỤỰỴ";
     static final String PLUS_GRAVE = "àằầèềìòồờùừỳÀẰẦÈỀÌÒỒỜÙỪỲ";
     /**
      * Stop set for indexOfPunc and lastIndexOfPunc. Punctuations2 is the same set without '-' and
      * '\''.
      */
     public static final String Punctuations = "-'+(){}[]>=<\\,;:_&#!?%/\"$. ";
     public static final String Punctuations2 = "+(){}[]>=<\\,;:_&#!?%/\"$. ";
     /**
      * Combining grave, acute, hook above, tilde and dot below, in that order. A mark's index here
      * is the tone code that convertTone2bytesTo1byte passes to addTone, whose codes 0 to 4 pick
      * the grave, acute, hook, tilde and dot-below tables.
      */
     private static String ACCENT = "\u0300\u0301\u0309\u0303\u0323";
     /**
      * The letter order here is the collation charCmp uses, and index i in upperLetters is the
      * case partner of index i in lowerLetters.
      */
     private static String upperLetters = "AÁÀẢÃẠĂẮẰẲẴẶÂẤẦẨẪẬBCDĐEÉÈẺẼẸÊẾỀỂỄỆFGHIÍÌỈĨỊ"
                                       + "JKLMNOÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢPQRSTUÚÙỦŨỤƯỨỪỬỮỰVWXYÝỲỶỸỴZ";
     private static String lowerLetters = "aáàảãạăắằẳẵặâấầẩẫậbcdđeéèẻẽẹêếềểễệfghiíìỉĩịjklmno" +
                                      "óòỏõọôốồổỗộơớờởỡợpqrstuúùủũụưứừửữựvwxyýỳỷỹỵz";
     /**
      * Result codes of extQuickSearch, all negative so they never equal a valid index.
      */
     public static final int NOT_FOUND = -1;
     public static final int LESS = -2;
     public static final int LARGER = -3;

     /**
      * encode turns every single quote into a double quote and decode does the reverse, so a round
      * trip restores the text only when it held no double quotes to begin with.
      */
     public static String encode(String str) {
         return str.replace('\'', '"');
     }
     public static String decode(String str) {
         return str.replace('"', '\'');
     }
     //Ham tra ve vi tri cua ky tu
     public static int indexOfPunc(String str, int start, String Punc) {
         // Scans forward from start for the first char of Punctuations, and chars that are also in
         // Punc are passed over instead of stopping the scan. In "a-b c" from 0, a null Punc stops
         // at '-' (1), while Punc "-" skips it and stops at the space (3). The result is -1 if
         // start is out of range or nothing is found.
         int pos = start;
         if (start >= str.length() || start < 0) {
             return -1;
         }
         if (Punc != null) {
             for (; pos < str.length(); ++pos) {
                 if ((Punctuations.indexOf(str.charAt(pos)) != -1)
                         && (Punc.indexOf(str.charAt(pos)) == -1)) {
                     break;
                 }
             }
         } else {
             for (; (pos < str.length())
                     && (Punctuations.indexOf(str.charAt(pos)) == -1); ++pos);
         }
         return ((pos == str.length()) ? -1 : pos);
     }
     
     public static int lastIndexOfPunc(String str, int start, String Punc) {
         // Mirror scan backwards from start down to 0, with the same Punc rule. In "a-b c" from 4
         // with a null Punc, it stops at the space, 3.
         int pos = start;
         if (start < 0 || start >= str.length()) {
             return -1;
         }
         if (Punc != null)
             for (; pos >= 0; --pos) {
                 if (Punctuations.indexOf(str.charAt(pos)) != -1
                         && Punc.indexOf(str.charAt(pos)) == -1)
                     break;
             }
         else
             for (; pos >= 0
                     && Punctuations.indexOf(str.charAt(pos)) == -1; --pos)
                 ;
     
         return ((pos == -1) ? -1 : pos);
     }
     
     public static int countWord(String str) {
         // Each pass drops everything up to the first space and trims, so runs of spaces count
         // once. " a b  c " becomes "b  c" and then "c", and the final non-empty remainder adds
         // one, giving 3; an empty or all-space string gives 0.
         int count = 0;
         String str1 = str.trim();
         while (str1.indexOf(' ') != -1) {
             str1 = str1.substring(str1.indexOf(' ') + 1).trim();
             count++;
         }
         return str1.length() > 0 ? count + 1 : count;
     }
     
     public static boolean isLatinCharacter(char aChar) {
         // True only for a char found in none of the tables: not an ASCII letter or digit, not đ
         // or Đ, and not any Vietnamese vowel form. So '(' or '"' gives true, while 'a', '7' or
         // 'ệ' gives false. getItembyWord uses this to decide which edge chars to strip.
         boolean result = false;
         if (CAN_CIRCUMFLEX.indexOf(aChar) < 0&&
         		PLUS_CIRCUMFLEX.indexOf(aChar) < 0&&
         		CAN_HORN.indexOf(aChar) < 0&&
         		PLUS_HORN.indexOf(aChar) < 0&&
         		CAN_BREVE.indexOf(aChar) < 0&&
         		PLUS_BREVE.indexOf(aChar) < 0&&
         		CAN_STROKE.indexOf(aChar) < 0&&
         		PLUS_STROKE.indexOf(aChar) < 0&&
         		PLUS_ACUTE.indexOf(aChar) < 0&&
         		PLUS_GRAVE.indexOf(aChar) < 0&&
         		PLUS_HOOK.indexOf(aChar) < 0&&
         		PLUS_TIDLE.indexOf(aChar) < 0&&
         		PLUS_DOT_BELOW.indexOf(aChar) < 0&&
         		VI_VOWELS.indexOf(aChar) < 0&&
         		CHAR_HORE.indexOf(aChar) < 0&&
         		NUMBER.indexOf(aChar) < 0) {
             result = true;
            
         }
         return result;
     }
     
     public static boolean ischinese(char aChar) {
         // True when the char is not an ASCII letter and is in none of the PLUS tables. Digits,
         // punctuation and chars outside these tables give true, while 'a', 'ă' and 'ấ' give
         // false.
         boolean result = false;
         if (PLUS_CIRCUMFLEX.indexOf(aChar) < 0&&
         			PLUS_HORN.indexOf(aChar) < 0&&
         			PLUS_BREVE.indexOf(aChar) < 0&&
         			PLUS_STROKE.indexOf(aChar) < 0&&
         			PLUS_ACUTE.indexOf(aChar) < 0&&
         			PLUS_GRAVE.indexOf(aChar) < 0&&
         			PLUS_HOOK.indexOf(aChar) < 0&&
         			PLUS_TIDLE.indexOf(aChar) < 0&&
         			PLUS_DOT_BELOW.indexOf(aChar) < 0&&
         			CHAR_HORE.indexOf(aChar) < 0) {
             result = true;
          }
         return result;
     }
     
     public static char removeDiacritic(char aChar) {
         // Strips the circumflex, horn, breve or stroke but keeps the tone, because the CAN tables
         // hold toned base vowels. So 'ấ' becomes 'á', 'ợ' becomes 'ọ' and 'đ' becomes 'd'.
         if (PLUS_CIRCUMFLEX.indexOf(aChar) >= 0) {
             aChar = CAN_CIRCUMFLEX.charAt(PLUS_CIRCUMFLEX.indexOf(aChar));
         } else if (PLUS_HORN.indexOf(aChar) >= 0) {
             aChar = CAN_HORN.charAt(PLUS_HORN.indexOf(aChar));
         } else if (PLUS_BREVE.indexOf(aChar) >=0) {
             aChar = CAN_BREVE.charAt(PLUS_BREVE.indexOf(aChar));
         } else if (PLUS_STROKE.indexOf(aChar)>=0){
         	aChar = CAN_STROKE.charAt(PLUS_STROKE.indexOf(aChar));
         }

         return aChar;
     }
     
     public static char removeTone(char aChar) {
         // Strips only the tone and keeps the vowel's other mark, so 'ấ' becomes 'â' and 'ắ'
         // becomes 'ă' through the acute branch. A plain 'ă' is in no tone table, falls through to
         // the breve branch and turns into 'a'.
         if (PLUS_ACUTE.indexOf(aChar)>=0) {
             aChar = VI_VOWELS.charAt(PLUS_ACUTE.indexOf(aChar));
         } else if (PLUS_GRAVE.indexOf(aChar) >= 0) {
             aChar = VI_VOWELS.charAt(PLUS_GRAVE.indexOf(aChar));
         } else if (PLUS_BREVE.indexOf(aChar) >= 0) {
             aChar = CAN_BREVE.charAt(PLUS_BREVE.indexOf(aChar));
         } else if (PLUS_HOOK.indexOf(aChar) >= 0) {
         	aChar = VI_VOWELS.charAt(PLUS_HOOK.indexOf(aChar));
         } else if (PLUS_TIDLE.indexOf(aChar) >= 0) {
         	aChar = VI_VOWELS.charAt(PLUS_TIDLE.indexOf(aChar));
         } else if (PLUS_DOT_BELOW.indexOf(aChar) >= 0) {
         	aChar = VI_VOWELS.charAt(PLUS_DOT_BELOW.indexOf(aChar));
         } 
         return aChar;
     }
     
     	public static String rawString(String str) {
         // Reads each char from str and writes its stripped form into the copy at the same index,
         // which works because both steps map one char to one char. For example, "Việt" becomes
         // "Viet", with 'ệ' going to 'ẹ' and then to 'e'.
         StringBuilder sb = new StringBuilder(str);
         for (int i = 0; i < sb.length(); i++) {
             sb.setCharAt(i, removeTone(removeDiacritic(str.charAt(i))));
         }
         return sb.toString();
     }
     
     public static char addTone(char aChar, int dau) {
         // dau picks the tone table: 0 grave, 1 acute, 2 hook, 3 tilde, 4 dot below. Only a
         // toneless vowel from VI_VOWELS changes, so ('ê', 4) gives 'ệ', while a toned vowel, a
         // consonant or any other dau comes back unchanged.
         if (dau == 1 && VI_VOWELS.indexOf(aChar) >= 0) {
             aChar = PLUS_ACUTE.charAt(VI_VOWELS.indexOf(aChar));
         } else if (dau == 0 && VI_VOWELS.indexOf(aChar) >= 0) {
             aChar = PLUS_GRAVE.charAt(VI_VOWELS.indexOf(aChar));
         } else if (dau == 2 && VI_VOWELS.indexOf(aChar) >= 0) {
         	aChar = PLUS_HOOK.charAt(VI_VOWELS.indexOf(aChar));
         } else if (dau == 3 && VI_VOWELS.indexOf(aChar) >= 0) {
         	aChar = PLUS_TIDLE.charAt(VI_VOWELS.indexOf(aChar));
         } else if (dau == 4 && VI_VOWELS.indexOf(aChar) >= 0) {
         	aChar = PLUS_DOT_BELOW.charAt(VI_VOWELS.indexOf(aChar));
         }
         return aChar;
     }
     
     public static String convertTone2bytesTo1byte(String str) {
         // Works in two passes. The first folds each combining mark into the char before it
         // through addTone, taking that char from str. The second copies everything except the
         // combining marks. For example, "Viê" + U+0323 + "t" becomes "Việt", and a mark at index
         // 0 or after a char addTone cannot change is simply dropped.
         String converted = "";
         StringBuilder sb = new StringBuilder(str);
         StringBuilder tones = new StringBuilder(ACCENT);
         for (int i = 0; i < sb.length(); i++) {
             for (int j = 0; j < tones.length(); j++) {
                 if ((sb.charAt(i) == tones.charAt(j)) && (i > 0)) {
                     sb.setCharAt(i - 1, addTone(str.charAt(i - 1), j));
                     break;
                 }
             }
         }
         for (int i = 0; i < sb.length(); i++) {
             boolean isTone = false;
             for (int j = 0; j < tones.length(); j++) {
                 if ((sb.charAt(i) == tones.charAt(j))) {
                     isTone = true;
                     break;
                 }
             }
             if (!isTone) {
                 converted += sb.charAt(i);
             }
         }
         return converted;
     }
     
    public static WordItem getItembyWord(Engine mEngine,String word) {
		// Tries looser forms of word until the engine returns an item, treating a null item as a
		// miss. The order is: the word as given, then with chars that isLatinCharacter accepts
		// trimmed from the start and then the end, then English inflection rules, then with up to
		// two final chars cut. Any exception is printed and null comes back, including the one
		// charAt throws once trimming empties the string.
		int idx = 0;
		WordItem item = null;
		if (word.equals("")) {
			return null;
		} else {
			try {
				idx = mEngine.getIdOfWord(word);
				item = mEngine.getItemById(idx);
				if (item == null) {	// Neu khong tim duoc
					String temp = word;
					// Loai bo tat ca cac ky tu Latin o beginning of temp
					while (item == null && isLatinCharacter(temp.charAt(0))) {
						temp = temp.substring(1);
						idx = mEngine.getIdOfWord(temp);
						item = mEngine.getItemById(idx);
					}
					// Loai bo tat ca cac ky tu Latin o end of temp
					if (item == null) {
						while (item == null && isLatinCharacter(temp.charAt(temp.length() - 1))) {
							temp = temp.substring(0, temp.length() - 1);
							idx = mEngine.getIdOfWord(temp);
							item = mEngine.getItemById(idx);
						}
						// Tra cuu vi tu
						if (item == null) {
							// The suffix rules start again from the original word, not the trimmed
							// temp. Plural forms try dropping "s", then "es", then "ies" plus "y",
							// so "studies" ends on "study".
							if (item == null) {
								if (word.endsWith("s")) {
									idx = mEngine.getIdOfWord(word.substring(0,	word.length() - 1));
									item = mEngine.getItemById(idx);
									if (item == null && word.endsWith("es")) {
										idx = mEngine.getIdOfWord(word.substring(0, word.length() - 2));
										item = mEngine.getItemById(idx);
									}
									if (item == null && word.endsWith("ies")) {
										idx = mEngine.getIdOfWord(word.substring(0,word.length() - 3) + "y");
										item = mEngine.getItemById(idx);
									}
								} else if (item == null && word.endsWith("ed")) {
									// Past forms try cutting one, two and then three chars, so
									// "stopped" tries "stoppe", "stopp" and then "stop".
									idx = mEngine.getIdOfWord(word.substring(0,	word.length() - 1));
									item = mEngine.getItemById(idx);
									if (item == null) {
										idx = mEngine.getIdOfWord(word.substring(0,word.length() - 2));
										item = mEngine.getItemById(idx);
									}
									if (item == null) {
										idx = mEngine.getIdOfWord(word.substring(0,word.length() - 3));
										item = mEngine.getItemById(idx);
									}
								} else if (item == null && word.endsWith("ing")) {
									// "-ing" forms try the bare stem, the stem plus "e" and the
									// stem minus one more char, so "making" reaches "make" and
									// "running" reaches "run".
									idx = mEngine.getIdOfWord(word.substring(0,word.length() - 3));
									item = mEngine.getItemById(idx);
									if (item == null) {
										idx = mEngine.getIdOfWord(word.substring(0, word.length() - 3) + "e");
										item = mEngine.getItemById(idx);
									}
									if (item == null) {
										idx = mEngine.getIdOfWord(word.substring(0,	word.length() - 4));
										item = mEngine.getItemById(idx);
									}
								}
							}
							// Last resort: cut one final char at a time, at most twice, and only
							// while more than two chars remain. For example, "housex" becomes
							// "house".
							int count = 0;
							while (item == null && word.length() > 2
									&& count < 2) {
								word = word.substring(0, word.length() - 1);
								idx = mEngine.getIdOfWord(word);
								item = mEngine.getItemById(idx);
								count++;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return item;
	}

    
//  encrypt
	private static final String KEY_STRING = "YOUR_KEY";    
	private static final String IV_STRING = "YOUR_IV_";

	/* Encrypt with DES */
	public static byte[] encrypt(byte[] raw){
		// Returns null for null input or when any cipher step throws, and the key bytes come from
		// KEY_STRING in the platform default charset. Cipher.getInstance("DES") leaves the mode
		// and padding to the provider default, and decrypt uses the same transformation, so
		// decrypt reverses this output and decrypt2's explicit CBC setting does not.
		byte[] encrypted = null;
        if(raw == null){
            return encrypted;
        }
        try {
            Key key = new SecretKeySpec(KEY_STRING.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = cipher.doFinal(raw);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return encrypted;
    }

	public static byte[] decrypt(byte[] encrypt){
		byte[] decrypted = null;
		if(encrypt == null){
			return decrypted;
		}
		try {
			// A wrong key, corrupt data or bad padding makes doFinal throw, and the exception is
			// printed and null returned.
			Key key = new SecretKeySpec(KEY_STRING.getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			decrypted = cipher.doFinal(encrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}

	/* Decrypt with DES in CBC mode using the fixed IV */
	public static byte[] decrypt2(byte[] raw){
		// CBC needs an IV of exactly one 8-byte DES block, so IV_STRING.getBytes() must give 8
		// bytes or init throws and null is returned. Input must have been encrypted with the same
		// key, IV and PKCS5 padding.
		byte[] encrypted = null;
		if(raw == null){
			return encrypted;
		}
		try {
			Key key = new SecretKeySpec(KEY_STRING.getBytes(), "DES");
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV_STRING.getBytes());
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
			encrypted = cipher.doFinal(raw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	
	/**
	 * Extract the space-separated words from the given sentence
	 * @param s
	 * @return the words
	 */
	
	public static String[] extractWords(String s) {
		if (s == null) {
			throw new InvalidParameterException();
		}
		// Splits on the space char only, so runs of spaces give no empty words and tabs stay
		// inside words. "  a  bc " gives {"a", "bc"}, and an empty or all-space string gives an
		// empty array.
		s = s.trim();
		int i = 0;
		LinkedList<String> ret = new LinkedList<String>();
		while (i < s.length()) {
			int j = s.indexOf(' ', i);
			if (j == -1)
				j = s.length();
			if (j > i) {
				ret.add(s.substring(i, j));
			}
			i = j;
			// Skipping the whole run of spaces leaves i on the next word's first char or at the
			// end.
			for (; i < s.length() && s.charAt(i) == ' '; ++i)
				;
		}
		
		String aRet[] = new String[ret.size()];
		for (i = 0; i < ret.size(); i++) {
			aRet[i] = ret.get(i);
		}
		return aRet;
	}
	
	/**
	 * Builds a fresh fade-in from fully transparent to fully opaque over 300 ms at constant speed.
	 * Each call returns a new instance, so separate views can run it independently.
	 */
	public static Animation GetFlashAnimation()
    {
    	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    	alphaAnimation.setDuration(300);
    	alphaAnimation.setInterpolator(new LinearInterpolator());
    	return alphaAnimation; 
		
    }

}
