/*
 * Turns a JSON object of byte values, keyed by decimal position, into a string for the printer.
 * decodeCp437 asks getImageChars which keys fall inside a raster image, keeps those bytes as they
 * are and decodes the rest as Cp437, and getStringRepresentation joins the resulting chars. Both
 * passes follow the order of keys(), not numeric key order.
 */
package br.com.welberex.pos.cordova.plugin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PertoPosUtils {

	public static char extendedAscii( int value ) throws UnsupportedEncodingException {
		// The cast keeps only the low 8 bits, so 300 is read as byte 44. If the runtime lacks
		// Cp437, this throws UnsupportedEncodingException.
		return new String( new byte[] { (byte) value }, "Cp437" ).charAt( 0 );
	}

	public static String getStringRepresentation( ArrayList<Character> list ) {
		StringBuilder builder = new StringBuilder( list.size() );

		for ( Character ch : list ) {
			builder.append( ch );
		}

		return builder.toString();
	}
	
	// Collects the keys of the bytes between a GS v 0 image command and the next LF CR
	public static ArrayList<String> getImageChars( JSONObject characters ) {
		ArrayList<String> imageChars = new ArrayList<String>();
		boolean inImage = false;
		
		// Example: values 29,118,48,0,255,10,13 at keys 0 to 6 return keys 1 to 4. The 29 and the
		// LF CR are not collected, and the break means only the first image is found.
		for( Iterator<String> iter = characters.keys(); iter.hasNext(); ) {
		    String key = iter.next();
		    try {
		    	int value = characters.getInt( key );
		    	// Keys must be decimal integers. Any other key throws NumberFormatException, which
		    	// the JSONException catch does not handle.
		    	String nextKey = String.valueOf( Integer.parseInt( key ) + 1 );
		    	String secondKey = String.valueOf( Integer.parseInt( key ) + 2 );
		    	String thirdKey = String.valueOf( Integer.parseInt( key ) + 3 );
		    	
		    	if ( value == 29 &&
		    			characters.has( nextKey ) && characters.getInt( nextKey ) == 118 &&
		    			characters.has( secondKey ) && characters.getInt( secondKey ) == 48 &&
		    			characters.has( thirdKey ) && characters.getInt( thirdKey ) == 0 ) 
		    		inImage = true;
		    	else if ( inImage && value == 10 &&
		    			characters.has( nextKey ) && characters.getInt( nextKey ) == 13 )
		    		break;
		    	else if ( inImage )
		    		imageChars.add( key );
		    }
		    catch ( JSONException e ) {
			    	e.printStackTrace();
		    }
		}
		
		return imageChars;
	}
	
	/**
	 * An entry whose value is not an int throws JSONException, so a bad argument reaches no printer.
	 */
	public static ArrayList<Character> decodeCp437(JSONObject characters) throws JSONException {
		ArrayList<Character> charList = new ArrayList<Character>();
		Iterator<String> iter = characters.keys();
		ArrayList<String> imageChars = getImageChars( characters );
		
		while ( iter.hasNext() ) {
	    	String key = iter.next();
	    	// A value whose Cp437 decoding fails is dropped, so the list can be shorter than the
	    	// input.
	    	try {
	    		int value = characters.getInt( key );
	    		
	    		// Image bytes are kept as they are, everything else is decoded from Cp437
	    		if ( imageChars.contains( key ) ) {
	    			// A direct cast maps 0 to 255 onto U+0000 to U+00FF, so image data keeps each
	    			// byte value.
	    			charList.add( (char) value );
	    		}
	    		else
	    			charList.add( PertoPosUtils.extendedAscii( value ) );
			} catch ( UnsupportedEncodingException e ) { }
	    }
	    
		return charList;
	}
}
