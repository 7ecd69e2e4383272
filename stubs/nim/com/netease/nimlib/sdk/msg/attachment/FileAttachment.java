// Stand-in for the NetEase IM SDK: a file sent with a message: local path, size, md5, the url it was uploaded to, its name.
package com.netease.nimlib.sdk.msg.attachment;

import android.text.TextUtils;

import com.netease.nimlib.impl.Nim;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {

    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;
    protected String extension;

    public FileAttachment() {
    }

    /** Reads back what toJson wrote. */
    public FileAttachment(String attach) {
        try {
            readJson(new JSONObject(attach));
        } catch (JSONException e) {
            // an unreadable attachment keeps its defaults
        }
    }

    /** The local file: the one sent, or the downloaded copy; null when neither is there. */
    public String getPath() {
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        String save = getPathForSave();
        return new File(save).exists() ? save : null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Where a download of this file is saved. */
    public String getPathForSave() {
        return new File(Nim.dir("file"), storageName() + (TextUtils.isEmpty(getExtension()) ? "" : "." + getExtension()))
                .getAbsolutePath();
    }

    public String getThumbPath() {
        String thumb = getThumbPathForSave();
        return new File(thumb).exists() ? thumb : getPath();
    }

    /** Where a thumbnail of this file is kept. */
    public String getThumbPathForSave() {
        return new File(Nim.dir("thumb"), storageName() + ".jpg").getAbsolutePath();
    }

    private String storageName() {
        if (!TextUtils.isEmpty(md5)) {
            return md5;
        }
        String key = !TextUtils.isEmpty(url) ? url : String.valueOf(path);
        return Integer.toHexString(key.hashCode());
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The file name's extension, without the dot. */
    public String getExtension() {
        if (!TextUtils.isEmpty(extension)) {
            return extension;
        }
        String name = !TextUtils.isEmpty(displayName) ? displayName : path;
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot > name.lastIndexOf('/') ? name.substring(dot + 1) : null;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            writeJson(object, send);
        } catch (JSONException e) {
            // every value written is a plain string or number
        }
        return object.toString();
    }

    protected void writeJson(JSONObject object, boolean send) throws JSONException {
        if (!send && path != null) {
            object.put("path", path);
        }
        object.put("size", size);
        object.putOpt("md5", md5);
        object.putOpt("url", url);
        object.putOpt("name", displayName);
        object.putOpt("ext", extension);
    }

    protected void readJson(JSONObject object) {
        path = object.optString("path", null);
        size = object.optLong("size");
        md5 = object.optString("md5", null);
        url = object.optString("url", null);
        displayName = object.optString("name", null);
        extension = object.optString("ext", null);
    }
}
