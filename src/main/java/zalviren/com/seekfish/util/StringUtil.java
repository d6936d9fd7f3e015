/*
 * Splits strings on a literal delimiter and keeps empty tokens. It also colours the first
 * occurrence of one to three substrings with foreground colour spans, joins non-empty list items
 * with commas, and turns a throwable's stack trace into text. explodeToList delegates to explode.
 * Every changeColor overload returns the input string unchanged unless each of its pieces is
 * non-empty and found. All methods are static and share no state.
 */
package zalviren.com.seekfish.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Convenience {@link String} manipulation methods.
 * 
 */
public class StringUtil {


	/**
	 * 比如："a,b,c,,e"使用","进行分割，得到的list应为{"a","b","c","","e"}
	 * @param s
	 * @param delimiter
	 * @return
	 */
	public static String[] explode(String s, String delimiter) {
		// A null string yields null rather than an empty array, so callers must check before
		// indexing the result.
		if (s == null) {
			return null;
		}
		// An empty delimiter is found at every position and the search would never advance, so the
		// whole string becomes the only token.
		if (delimiter == null || delimiter.length() == 0) {
			return new String[] { s };
		}

		int length = s.length();
		int dlen = delimiter.length();

		// Count occurences of delimiter in string
		int count = 0;
		int startPos = 0;
		int foundPos;
		// Matches never overlap because the search resumes after the whole delimiter: "aaa" split
		// on "aa" counts one match.
		while ((foundPos = s.indexOf(delimiter, startPos)) != -1) {
			++count;
			startPos = foundPos + dlen;
		}

		// Empty tokens are kept, unlike String.split()
		int sPos = 0, ePos = 0;
		// Tokens are matches plus one: "a,b,c,,e" has four commas and gives five tokens, and an
		// empty string gives one empty token.
		String[] array = new String[++count];

		startPos = 0;
		count = 0;
		// The second pass repeats the same search; sPos marks where the current token begins, just
		// past the previous delimiter.
		while ((foundPos = s.indexOf(delimiter, startPos)) != -1) {
			ePos = foundPos;
			array[count++] = s.substring(sPos, ePos);
			sPos = foundPos + dlen;
			startPos = ePos + dlen;
		}
		ePos = length;
		// The last token runs from the final delimiter to the end, so "a," gives {"a", ""}.
		array[count] = s.substring(sPos, ePos);
		return array;
	}
	
	/**
	 * 将str 以delimiter分割成List
	 * @param delimiter
	 * @return string list
	 */
	public static List<String> explodeToList(String str ,String delimiter){
		// A null or empty string gives a new, growable empty list.
		if(TextUtils.isEmpty(str))return new ArrayList<>();
		String[] strs = explode(str,delimiter);
		// Arrays.asList wraps the array in a fixed-size list, so add and remove throw
		// UnsupportedOperationException while set works.
		return Arrays.asList(strs);
	}

	/**
	 * 将str中的 content的字体颜色处理为color
	 * @param str
	 * @param content
	 * @param color
	 * @return
	 */
	public static CharSequence changeColor(String str ,String content,int color){
		// Only the first occurrence is coloured. str must not be null once content is
		// non-empty. EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the colour.
		if(TextUtils.isEmpty(content) || str.indexOf(content)==-1 )return str;
		int start = str.indexOf(content);
		int len = content.length();
		SpannableStringBuilder ss =new SpannableStringBuilder(str);
		ss.setSpan(new ForegroundColorSpan(color), start, start+len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	/**
	 * Colours the first occurrence of both pieces with one colour; the result stays a plain String
	 * if either piece is empty or missing.
	 */
	public static CharSequence changeColor(String str ,String content , String content1 ,int color){
		if(TextUtils.isEmpty(content) || TextUtils.isEmpty(content1) ||str.indexOf(content)==-1 || str.indexOf(content1)==-1)return str;
		int start = str.indexOf(content);
		int len = content.length();
		int start1 = str.indexOf(content1);
		int len1 = content1.length();
		SpannableStringBuilder ss =new SpannableStringBuilder(str);
		ss.setSpan(new ForegroundColorSpan(color), start, start+len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color), start1, start1+len1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	/**
	 * Works like the two-piece version with three pieces; one empty or missing piece leaves the
	 * whole string uncoloured.
	 */
	public static CharSequence changeColor(String str ,String content , String content1 ,String content2,int color){
		if(TextUtils.isEmpty(content) || TextUtils.isEmpty(content1) || TextUtils.isEmpty(content2) ||str.indexOf(content)==-1 || str.indexOf(content1)==-1 || str.indexOf(content2)==-1)return str;
		int start = str.indexOf(content);
		int len = content.length();
		int start1 = str.indexOf(content1);
		int len1 = content1.length();
		int start2 = str.indexOf(content2);
		int len2 = content2.length();
		SpannableStringBuilder ss =new SpannableStringBuilder(str);
		ss.setSpan(new ForegroundColorSpan(color), start, start+len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color), start1, start1+len1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color), start2, start2+len2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	public static CharSequence changeColor(String str ,String content , String content1 ,int color,int color1){
		// If either piece is empty or absent, the text is returned uncoloured.
		if(( TextUtils.isEmpty(content) || TextUtils.isEmpty(content1) ) ||!str.contains(content) ||!str.contains(content1) )return str;
		// Each piece gets its own colour at its first occurrence: content takes color and content1
		// takes color1.
		int start = str.indexOf(content);
		int len = content.length();
		int start1 = str.indexOf(content1);
		int len1 = content1.length();
		SpannableStringBuilder ss =new SpannableStringBuilder(str);
		ss.setSpan(new ForegroundColorSpan(color), start, start+len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color1), start1, start1+len1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}
    public static String IntToString(int i){
        return String.valueOf(i);
    }

    /**
     * Joins non-empty items with commas and skips null and empty ones: {"a", "", "b"} gives "a,b",
     * and a null or all-empty list gives "".
     */
    public static String litsToString(List<String> list) {
        String string = "";
        String new_string = "";
        if (list != null) {
            for (String pic : list) {
                if (!TextUtils.isEmpty(pic)) {
                    string = string + (pic + ",");
                }
            }
            if (!TextUtils.isEmpty(string)) {
                // Drops the comma appended after the last item.
                new_string = string.substring(0, string.length() - 1);
            }
        }
        return new_string;
    }

    /**
     * The throwable's stack trace as printStackTrace writes it.
     */
    public static String getStackTrace(Throwable th) {
        StringWriter writer = new StringWriter();
        // A null throwable throws NullPointerException here.
        th.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
