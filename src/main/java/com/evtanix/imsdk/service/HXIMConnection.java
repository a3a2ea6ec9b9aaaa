/*
 * Runs the single broker connection for the SDK. It creates a named MQ connection from the
 * configured host, port and SSL flag, logs in with a signed password token, subscribes to the
 * user's topics and publishes outgoing messages. Incoming data and connection state changes become
 * local broadcasts through MessageTransmitter, tagged with currentUser. currentUser, pushType and
 * pushToken are shared by login, push, logout and the listener callbacks, so login must come first
 * for message and status broadcasts to carry a uid. Outgoing messages are broadcast as sending,
 * then updated to sent or failed when the publish completes.
 */
package com.evtanix.imsdk.service;

import android.app.Application;
import android.content.Context;

import com.evtanix.imsdk.config.HXIMConfigure;
import com.evtanix.imsdk.mq.MQConnection;
import com.evtanix.imsdk.mq.exceptions.MQException;
import com.evtanix.imsdk.mq.exceptions.MQToken;
import com.evtanix.imsdk.mq.expands.MQMessage;
import com.evtanix.imsdk.mq.expands.MQOptions;
import com.evtanix.imsdk.mq.expands.MQStatus;
import com.evtanix.imsdk.mq.listeners.OnMQActionListener;
import com.evtanix.imsdk.mq.listeners.OnMQMessageListener;
import com.evtanix.imsdk.mq.listeners.OnMQStatusListener;
import com.evtanix.imsdk.mq.utils.MQLogger;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;
import com.evtanix.imsdk.msg.transmitter.MessageTransmitter;
import com.evtanix.imsdk.protocol.payload.PayloadBuilder;
import com.evtanix.imsdk.mq.utils.MQLogger;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 核心连接
 * 进行MQTT的连接，订阅，发布与断开连接等操作
 */

public class HXIMConnection
{

    private static String TAG = "HXIMConnection";

    /**
     * volatile lets the double-checked creation in get hand other threads a fully constructed
     * instance.
     */
    private static volatile HXIMConnection ourInstance;

    /**
     * The Application passed on the first call is kept; arguments on later calls are ignored.
     */
    public static HXIMConnection get( Application application )
    {
        if( ourInstance == null )
        {
            synchronized( HXIMConnection.class )
            {
                if( ourInstance == null )
                {
                    ourInstance = new HXIMConnection( application );
                }
            }
        }
        return ourInstance;
    }

    /**
     * Name under which the MQ connection is created and looked up by every MQConnection.get call
     * here.
     */
    private String alias = "HexinIM";
    private String pushType = "";
    private String pushToken = "";
    private String currentUser = "";
    private String currentPassword= "";

    private Application mApplication = null;

    private HXIMConnection( Application application )
    {
        //MQApi 初始化
        this.mApplication = application;

        MQLogger.get().debug( TAG+" -------> call HXIMConnection:host=" + HXIMConfigure.get().getHost() + " port=" + HXIMConfigure.get().getPort() + " ssl=" + HXIMConfigure.get().isSsl(), null );

        // Registering the connection under alias lets login, publish and logout reach it later
        // without holding a reference.
        MQConnection.create( alias, HXIMConfigure.get().getHost(), HXIMConfigure.get().getPort(), HXIMConfigure.get().isSsl() );
        MQConnection.get( alias ).setOnMQMessageListener( new OnMQMessageListener()
        {
            @Override
            protected void onMessage( MQMessage message )
            {
                // Each incoming message produces two broadcasts: the raw bytes with their topic,
                // then the parsed Message marked as received. If parsing fails, the raw broadcast
                // has already gone out and the error is only printed. currentUser is read at
                // delivery time, so once logout clears it only the raw broadcast is still sent.
                try
                {
                    //信息转播
                    MessageTransmitter.get( currentUser ).transmitPayload( mApplication, message.getTpoic(), message.getMessage().getPayload() );

                    //转为消息对象后再次转播
                    Message msg=PayloadBuilder.toMessage( message.getMessage().getPayload() );
                    msg.setStatus( 1 );//接收完成
                    MessageTransmitter.get( currentUser ).transmitMessage( mApplication, msg, true );

                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        } );
        MQConnection.get( alias ).setOnMQStatusListener( new OnMQStatusListener()
        {
            @Override
            public void onStatusChange( MQConnection source, MQStatus status, Throwable throwable )
            {
                // Maps connection states to numeric codes; a state not listed keeps code 0. The
                // throwable, possibly null, is sent along with the status.
                int statusCode = 0;
                if( status == MQStatus.CONNECT_ING )
                {
                    statusCode = 10001;
                }
                else if( status == MQStatus.CONNECT_SUCCESS )
                {
                    statusCode = 10002;
                }
                else if( status == MQStatus.CONNECT_ERROR )
                {
                    statusCode = 10003;
                }
                else if( status == MQStatus.CONNECT_CLOSED )
                {
                    statusCode = 10004;
                }
                else if( status == MQStatus.RECONNECT_ING )
                {
                    statusCode = 20001;
                }
                else if( status == MQStatus.RECONNECT_SUCCESS )
                {
                    statusCode = 20002;
                }
                else if( status == MQStatus.DISCONNECTED )
                {
                    statusCode = 30003;
                }

                Status mStatus = new Status( statusCode, throwable );
                MessageTransmitter.get( currentUser ).transmitStatus( mApplication, mStatus );

            }
        } );
    }

    /**
     * 为 登录到服务器
     */
    public void login( final Context context, final String uid, String password, String pushType, String pushToken, final OnMQActionListener actionListener )
    {

        // Stored before connecting so status broadcasts fired during the connection already carry
        // this uid.
        this.currentUser = uid;
        this.currentPassword = password;

        // Null push values keep the previous ones, so a re-login without push info reuses them.
        if( pushType != null ) this.pushType = pushType;
        if( pushToken != null ) this.pushToken = pushToken;

        MQOptions options = new MQOptions();
        options.setUserName( uid );
        // The broker gets the signed JSON token as the password rather than the raw password.
        options.setPassword( createPasswordToken( password ).toCharArray() );

        // Client id is deviceType/appId/appExt/uid, e.g. android/app1/ext/u1.
        MQConnection.get( alias ).connect( context, HXIMConfigure.get().getDeviceType() + "/" + HXIMConfigure.get().getAppId() + "/" + HXIMConfigure.get().getAppExt() + "/" + uid, options, new OnMQActionListener()
        {
            @Override
            public void onSuccess( MQToken mqToken )
            {
                // With appId app1 and uid u1 this is $hexin_comm/app1/+/$PA/+/u1/#; each + matches
                // one level and # matches all remaining levels.
                String topic = "$hexin_comm/" + HXIMConfigure.get().getAppId() + "/+/$PA/+/" + uid + "/#";
                // Subscribed at QoS 1 with no listener, so a failed subscribe is not reported to
                // the caller.
                MQConnection.get( alias ).subscribe( topic, 1, null );
                //推送
                register_push();

                if( actionListener != null )
                {
                    actionListener.onSuccess( mqToken );
                }

            }

            @Override
            public void onFailure( MQToken mqToken, MQException e )
            {
                if( actionListener != null )
                {
                    actionListener.onFailure( mqToken, e );
                }
            }
        } );
    }

    /**
     * 为 注销登录
     */
    public void logout( Context context, OnMQActionListener actionListener )
    {

        // Unregistering publishes over the connection, so it runs before the disconnect.
        unregister_push();

        MQConnection.get( alias ).disconnect( actionListener );
        // Cleared at once rather than in the disconnect callback, so broadcasts that need a uid
        // stop immediately.
        this.currentUser = "";
    }

    /**
     * 为 推送
     */
    public void push( final Context context, String pushType, String pushToken, OnMQActionListener actionListener )
    {

        // Unlike login, null values are stored as given.
        this.pushType = pushType;
        this.pushToken = pushToken;

        register_push( actionListener );
    }

    /**
     * 为 注销推送
     */
    private void unregister_push()
    {

        // The token bytes are the payload; nothing is sent when pushType is null or empty.
        String topic = "$SYS/brokers/clients/device-token-" + pushType + "/del";
        if( pushType != null && !"".equals( pushType ) )
        {
            MQConnection.get( alias ).publish( topic, pushToken.getBytes(), 1, false, null );
        }
    }

    /**
     * 为 注册推送
     */
    private void register_push()
    {
        register_push( null );
    }

    private void register_push( OnMQActionListener actionListener )
    {

        // Same topic scheme as unregister but ending in /add; with no push type the listener still
        // gets onSuccess with a null token, so a caller of push is answered even when nothing is
        // registered.
        String topic = "$SYS/brokers/clients/device-token-" + pushType + "/add";
        if( pushType != null && !"".equals( pushType ) )
        {
            MQConnection.get( alias ).publish( topic, pushToken.getBytes(), 1, false, actionListener );
        }
        else if( actionListener != null )
        {
            actionListener.onSuccess( null );
        }
    }

    /**
     * 为 发布数据
     */
    public void publish( final Context context,  final String topic, final byte[] payload, final OnMQActionListener actionListener )
    {
        // The payload is parsed only to build a local Message; the exact bytes given are what is
        // published.
        try
        {
            final Message message = PayloadBuilder.toMessage( payload );
            // Broadcast before the network send so receivers can show the message as pending; the
            // later update reuses this Message and its id.
            message.setStatus( 0 );//发送中
            MessageTransmitter.get( currentUser ).transmitMessage( context, message, true );

            // QoS 1, not retained; currentUser is read again when the callback runs.
            MQConnection.get( alias ).publish( topic, payload, 1, false, new OnMQActionListener()
            {
                @Override
                public void onSuccess( MQToken mqToken )
                {
                    MQLogger.get().debug( "HXIMConnection:publish:onSuccess" + message.getMid(), null );
                    if(message!=null)
                    {
                        // Status 1 marks success; it goes out as an update broadcast.
                        message.setStatus( 1 );//发送成功
                        MessageTransmitter.get( currentUser ).transmitUpdateMessage( context, message, true );
                    }
                    if( actionListener != null )
                    {
                        actionListener.onSuccess( mqToken );
                    }
                }

                @Override
                public void onFailure( MQToken mqToken, MQException e )
                {
                    MQLogger.get().debug( "HXIMConnection:publish:onFailure" + message.getMid(), null );
                    if(message!=null)
                    {
                        // Status -1 marks failure, also sent as an update broadcast.
                        message.setStatus( -1 );//发送失败
                        MessageTransmitter.get( currentUser ).transmitUpdateMessage( context, message, true );
                    }
                    if( actionListener != null )
                    {
                        actionListener.onFailure( mqToken, e );
                    }
                }
            } );

        }
        catch (Exception ex)
        {
            // Reached e.g. when the payload is not valid JSON or its tn has too few segments, in
            // which case nothing is published; the listener gets error code 50001 with the cause.
            if( actionListener != null )
            {
                actionListener.onFailure( null , new MQException( 50001,ex ) );
            }
        }

    }

    /**
     * Builds JSON with appId, password, timestamp and md5, where md5 hashes the concatenation
     * appId + password + timestamp + app secret: appId A, password p, ts 1000 and secret S hash
     * the string Ap1000S. If building fails, the plain password is returned.
     */
    private String createPasswordToken( String password )
    {
        String token = null;
        try
        {
            long ts = System.currentTimeMillis();
            String appId = HXIMConfigure.get().getAppId();
            String md5 = md5( appId + password + ts + HXIMConfigure.get().getAppSecret() );
            JSONObject json = new JSONObject();
            json.put( "appId", appId );
            json.put( "password", password );
            json.put( "timestamp", "" + ts );
            json.put( "md5", md5 );

            token = json.toString();


        }
        catch( Exception e )
        {
        }

        return token != null ? token : password;
    }

    /**
     * 获取md5的值
     */
    private String md5( String string )
    {
        // Returns 32 lowercase hex characters for the 16-byte digest, or null on any error.
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try
        {
            // Uses the platform default charset to get the bytes.
            byte[] btInput = string.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Masking with 0xf after the shift drops the sign-extended bits of negative bytes,
                // so each byte yields its high then low nibble, e.g. -1 gives ff and 0x3f gives
                // 3f.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str).toLowerCase();
        }
        catch( Exception e )
        {
            return null;
        }
    }
}
