/*
 * Describes an image message for the outgoing protocol: type tag img, a text content, and an ext
 * object with file URL, byte size, width, height and full-image URL for PayloadBuilder to embed.
 * It is never marked sensitive.
 */
package com.evtanix.imsdk.protocol;

import com.evtanix.imsdk.protocol.message.MessagePayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePayload implements MessagePayload
{
    private String content="";
    private String url="";
    private long size=0;
    private int width=0;
    private int height=0;
    private String fullImageUrl="";

    public ImagePayload(String content, String url, long size, int width, int height )
    {
        this.content=content;
        this.url=url;
        this.size=size;
        this.width=width;
        this.height=height;
    }

    @Override
    public String getMtype()
    {
        return "img";
    }

    @Override
    public boolean isSensitive()
    {
        return false;
    }

    @Override
    public String getContent()
    {
        return this.content;
    }

    @Override
    public JSONObject getExt()
    {
        // Keys are written in a fixed order; on a JSONException the partly filled object is
        // returned as is.
        JSONObject json=new JSONObject();
        try
        {
            json.put( "fileUrl", this.url );
            json.put( "size", this.size );
            json.put( "width", this.width );
            json.put( "height", this.height );
            json.put( "fullImageUrl",this.fullImageUrl );
        }
        catch(JSONException ex)
        {
        }
        return json;
    }
}
