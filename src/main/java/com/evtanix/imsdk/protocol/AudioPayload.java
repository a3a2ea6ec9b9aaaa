/*
 * Describes an audio message for the outgoing protocol: type tag aud, a text content, and an ext
 * object holding the file URL, byte size and length, which PayloadBuilder copies into the ct and
 * ex fields. It is never marked sensitive.
 */
package com.evtanix.imsdk.protocol;

import com.evtanix.imsdk.protocol.message.MessagePayload;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPayload implements MessagePayload
{
    private String content="";
    private String url="";
    private long size=0;
    private int length=0;

    public AudioPayload(String content, String url, long size, int length )
    {
        this.content=content;
        this.url=url;
        this.size=size;
        this.length=length;
    }

    @Override
    public String getMtype()
    {
        return "aud";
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
        // Any JSONException is ignored and the object built so far is returned.
        JSONObject json=new JSONObject();
        try
        {
            json.put( "fileUrl", this.url );
            json.put( "size", this.size );
            json.put( "length", this.length );
        }
        catch(JSONException ex)
        {
        }
        return json;
    }
}
