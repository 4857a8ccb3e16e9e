/*
 * Carries a message as its key, its path and a string-keyed map of values, converted to and from
 * JSON with Gson. A sender builds it from a MessageKey, puts values and calls getData or getJson;
 * a receiver calls from on the bytes, then reads values through the typed getters. Gson decodes
 * untyped map numbers as Double, which is why the numeric getters convert from Double.
 */
package dd.solverio.common.util;

import android.content.Intent;

import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SendMsg {
    private String path = null;
    /**
     * Gson writes the enum by constant name; path is stored as well so that from can restore the
     * key when the name is absent.
     */
    private MessageKey key = null;
    private HashMap<String, Object> map = new HashMap<String, Object>();
    /**
     * Being static, this is not part of the serialized JSON; it is the action set by getIntent.
     */
    public static final transient String ACTION_MSG_RECEIVED = "sendMsg";


    public SendMsg( MessageKey key ) {
        this.key = key;
        this.path = key.getPath();
    }

    public void put( String check, Object pkg ) {
        map.put( check, pkg );
    }

    /**
     * Encodes with the platform default charset, the same one from and getIntent use to decode.
     */
    public byte[] getData() {
        return new Gson().toJson( this ).getBytes();
    }

    public MessageKey getKey() {
        return this.key;
    }

    /**
     * The stored path is used only when no key is set.
     */
    public String getPath() {
        if( this.key != null ) {
            return this.key.getPath();
        }
        return this.path;
    }

    /**
     * Requires key to be set; a decoded message whose path matched no constant has none.
     */
    public int getChannelId() {
        return this.key.getChannelId();
    }

    /**
     * Any failure yields null rather than an exception, including input for which Gson returns
     * null, since the field access below then throws.
     */
    public static SendMsg from( byte[] data ) {
        SendMsg msg = null;
        try{
            String str = new String( data );

            msg = new Gson().fromJson( str, SendMsg.class );

            // Gson leaves key null when the name is missing or unknown, so the path lookup
            // restores it.
            if( msg.key == null && msg.path != null ) {
                msg.key = MessageKey.find( msg.path );
            }

        }catch(Exception ex){
            msg = null;
        }

        return msg;
    }

    /**
     * A value put as 5 and sent as JSON returns as Double 5.0, giving 5; 5.9 truncates to 5, and a
     * missing key or a non-Double value gives 0.
     */
    public int getInt( String key ) {
        Object obj = map.get( key );
        int res = 0;
        if( obj instanceof Double ) {
            res = ((Double) map.get( key )).intValue();
        }

        return res;
    }

    public long getLong( String key ) {
        Object obj = map.get( key );
        long res = 0;
        if( obj instanceof Double ) {
            res = ((Double) map.get( key )).longValue();
        }

        return res;
    }

    /**
     * Returns null for a missing key; a non-String value throws ClassCastException.
     */
    public String getString( String key ) {
        return (String) map.get( key );
    }



    /**
     * Wraps the raw message JSON in an intent with the {@link #ACTION_MSG_RECEIVED} action.
     */
    public static Intent getIntent( byte[] data ) {
        Intent i = new Intent( ACTION_MSG_RECEIVED );
        i.putExtra( "json", new String( data ) );
        return i;
    }

    public String getJson() {
        return new Gson().toJson( this );
    }


    /**
     * Accepts a Boolean or the exact lowercase string "true"; anything else, including "TRUE" or a
     * missing key, gives false.
     */
    public Boolean getBoolean( String key ) {
        Object obj = map.get( key );
        Boolean res = false;
        if( obj instanceof Boolean ) {
            res = (Boolean) map.get( key );
        } else if( obj instanceof String ) {
            res = StringUtils.equals( "true", (String) obj );
        }

        return res;
    }
}
