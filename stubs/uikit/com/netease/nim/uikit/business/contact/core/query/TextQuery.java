// Stand-in for the NetEase IM UI kit: a text search with optional extra parameters (for a message
// search inside one session: session type, session id and the last record already shown).
package com.netease.nim.uikit.business.contact.core.query;

public class TextQuery {
    public final String text;
    public Object[] extra;

    public TextQuery(String text) {
        this.text = text;
    }
}
