// Stand-in for HTextView's HTextViewType (library not served; see HTextView).
package com.hanks.htextview;

public enum HTextViewType {
    SCALE
}
