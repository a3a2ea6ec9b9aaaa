/*
 * Converts between message payload objects and the JSON byte format sent over the broker. The
 * constructor seeds content, ext and type from a MessagePayload, and chained setters add id,
 * sender name, timestamp and topic before toPayload serialises everything under short keys.
 * toMessage does the reverse. It takes receiver type, receiver id and sender from segments of the
 * tn field rather than from separate keys.
 */
package com.evtanix.imsdk.protocol.payload;

import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.protocol.message.MessagePayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * payload信息
 */

public class PayloadBuilder
{
    /**
     * Written out as tn; toMessage needs it to have at least six slash-separated segments.
     */
    private String topic="";
    private String mid="";//消息id=>id
    private String mtype="";//消息类型=>tp
    private String sname="";//发送人姓名=>sn
    private long stime=0;//发送时间戳=>ts
    private String rid="";//接收人id
    private String rtype="";//接收类型
    private String content="";//正文=>ct
    private JSONObject ext=new JSONObject();//额外信息=>ex

    public PayloadBuilder( MessagePayload payload)
    {
        // Seeds type, content and ext from the payload, so payload must be non-null; every other
        // field keeps its default until set.
        this
                .setContent(payload.getContent())
                .setExt(payload.getExt())
                .setContent( payload.getContent())
                .setMtype( payload.getMtype())
        ;
    }

    public PayloadBuilder setTopic(String topic)
    {
        this.topic=topic;
        return this;
    }

    public PayloadBuilder setMid(String mid)
    {
        this.mid=mid;
        return this;
    }

    public PayloadBuilder setMtype(String mtype)
    {
        this.mtype=mtype;
        return this;
    }

    public PayloadBuilder setSname(String sname)
    {
        this.sname=sname;
        return this;
    }

    public PayloadBuilder setStime(long stime)
    {
        this.stime=stime;
        return this;
    }

    public PayloadBuilder setRid(String rid)
    {
        this.rid=rid;
        return this;
    }

    public PayloadBuilder setRtype(String rtype)
    {
        this.rtype=rtype;
        return this;
    }

    public PayloadBuilder setContent( String content)
    {
        this.content=content;
        return this;
    }

    public PayloadBuilder setExt(JSONObject ext)
    {
        this.ext=ext;
        return this;
    }

    /**
     * 构造消息数据
     */
    public byte[] toPayload()
    {
        // Key mapping: id from mid, tp from mtype, sn from sname, ts from stime, ct from content,
        // ex from ext as a nested object, tn from topic; rid and rtype are not written, and
        // toMessage rebuilds them from tn.
        JSONObject payload=new JSONObject();
        try
        {
            payload.put( "id", this.mid );
            payload.put( "tp", this.mtype );
            payload.put( "sn",this.sname);
            payload.put( "ts", this.stime );
            payload.put( "ct", this.content );
            payload.put( "ex", this.ext );
            payload.put( "tn", this.topic );
        }
        catch(Exception ex)
        {
            // Errors are only printed, so the bytes may lack keys that come after the failing put.
            ex.printStackTrace();
        }
        // Encodes with the platform default charset, which toMessage also uses to decode.
        return payload.toString().getBytes();
    }

    /**
     * 将数据转为消息对象
     */
    public static Message toMessage(byte[] payloadData) throws JSONException
    {
        // A missing tn throws JSONException; a tn with fewer than six segments throws
        // ArrayIndexOutOfBoundsException instead.
        JSONObject payload=new JSONObject( new String( payloadData ) );
        // 接收类型、接收人id与发送方均取自 tn 的分段
        String tn=payload.getString( "tn" );
        // Example: tn x/app/R/$PA/r1/s1 splits into six parts, giving rtype R, rid r1 and sender
        // s1; segments 0, 1 and 3 are not used.
        String[] tempArr=tn.split( "/" );
        String rtype=tempArr[2];
        String rid=tempArr[4];
        String from=tempArr[5];


        Message message=new Message();
        // Optional keys are copied only when present, so absent ones leave the Message defaults in
        // place.
        if( payload.has( "id" ) )
        {
            message.setMid( payload.getString( "id" ) );
        }
        if( payload.has( "tp" ) )
        {
            message.setMtype( payload.getString( "tp" ) );
        }
        message.setSid( from );
        if( payload.has( "sn" ) )
        {
            message.setSname( payload.getString( "sn" ) );
        }
        if( payload.has( "ts" ) )
        {
            message.setStime( payload.getLong( "ts" ) );
        }
        message.setRid( rid );
        message.setRtype( rtype );

        Message.Body body=new Message.Body();
        if( payload.has( "ct" ) )
        {
            body.setContent( payload.getString( "ct" ) );
        }
        if( payload.has( "ex" ) )
        {
            // On Android's org.json, getString turns the nested ex object into its JSON text, so
            // the body keeps ext as a string.
            body.setExt( payload.getString( "ex" ) );
        }
        message.setBody( body );

        return message;
    }
}
