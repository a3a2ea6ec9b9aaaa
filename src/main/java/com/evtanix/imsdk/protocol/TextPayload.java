/*
 * Describes a plain-text message with tag txt whose sensitivity flag is chosen by the caller and
 * repeated in ext.
 */
package com.evtanix.imsdk.protocol;

import com.evtanix.imsdk.protocol.message.MessagePayload;

import org.json.JSONException;
import org.json.JSONObject;

public class TextPayload implements MessagePayload
{
    private String content="";
    private boolean isSensitive=false;

    public TextPayload( String content,boolean isSensitive)
    {
        this.content=content;
        this.isSensitive=isSensitive;
    }

    @Override
    public String getMtype()
    {
        return "txt";
    }

    @Override
    public boolean isSensitive()
    {
        return this.isSensitive;
    }

    @Override
    public String getContent()
    {
        return this.content;
    }

    @Override
    public JSONObject getExt()
    {
        JSONObject json=new JSONObject();
        try
        {
            // The flag is stored as the string "1" or "0", not as a JSON boolean, so receivers
            // must compare strings.
            json.put( "isSensitive", (isSensitive()?"1":"0") );
        }
        catch(JSONException ex)
        {
        }
        return json;
    }
}
