/*
 * Maps JavaScript action names onto calls to the shared PertoPrinter instance. startPrinting and
 * printRawText run on the Cordova thread pool and answer through the callback later. Every other
 * action runs on the calling thread and answers before execute returns. Printer failures reach
 * JavaScript as the numeric error code, and argument errors as the JSONException text.
 */
package br.com.welberex.pos.cordova.plugin;

import android.util.Log;

import com.welberex.pos.perto_sdk.PertoException;
import com.welberex.pos.perto_sdk.PertoPrinter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PertoPosVelohSmartSDK extends CordovaPlugin {
	private final String POS_CORDOVA_PLUGIN = "PertoPos_CordovaPlugin";

	@Override
	public boolean execute( final String action, JSONArray args, final CallbackContext callbackContext ) throws JSONException {
		// getInstance is called on each action, so all actions drive the same printer state.
		final PertoPrinter printer = PertoPrinter.getInstance();
		
		if ( action.equals( "startPrinting" ) ) {
			// execute returns true at once, and success or the error code arrives later through
			// callbackContext.
			cordova.getThreadPool().execute( new Runnable() {
				@Override
				public void run() {
					try {
						printer.startPrinting();
						callbackContext.success();
					} catch ( PertoException e ) {
						Log.e( POS_CORDOVA_PLUGIN, "exception " + e + " for action " + action + 
								" errorNum " + e.getErrorNum().getValue() );
						callbackContext.error( e.getErrorNum().getValue() );
					}
				}
			} );
		}
		else if ( action.equals( "printRawText" ) ) {
			try {
				// Arguments are decoded before the task is queued, so a malformed object is
				// rejected by the catch below and no print job is queued.
				JSONObject characters = args.getJSONObject( 0 );
				String cmds = PertoPosUtils.getStringRepresentation( PertoPosUtils.decodeCp437(characters) );
				
				cordova.getThreadPool().execute( new Runnable() {
					@Override
					public void run() {
						try {
							// cmds is captured by the anonymous Runnable, which requires it to be
							// effectively final.
							printer.printRawText( cmds );
							callbackContext.success();
						} catch ( PertoException e ) {
							Log.e( POS_CORDOVA_PLUGIN, "exception " + e + " for action " + action + 
									" errorNum " + e.getErrorNum().getValue() );
							callbackContext.error( e.getErrorNum().getValue() );
						}
					}
				} );
			} catch ( JSONException e ) {
				callbackContext.error( e.toString() );
			}
		}
		else {
			try {
				if ( action.equals( "prepareText" ) ) {
					printer.prepareText( args.getString( 0 ) );
					callbackContext.success();
				}
				else if ( action.equals( "microFeed" ) ) {
					printer.microFeed( args.getInt( 0 ) );
					callbackContext.success();
				}
				else if ( action.equals( "isProcessing" ) ) {
					// This is sent as a boolean PluginResult rather than through success() so that
					// JavaScript receives the value.
					Boolean isProcessing = printer.isProcessing();
					callbackContext.sendPluginResult( new PluginResult( PluginResult.Status.OK, isProcessing ) );
				}
				else if ( action.equals( "getPrinterInfo" ) ) {
					// All six values are read before the JSON is built, so a single PertoException
					// sends the error code and no partial info.
					Integer horizontalDPI = printer.getHorizontalDPI();
					Integer verticalDPI = printer.getVerticalDPI();
					Integer lineHeight = printer.getLineHeight();
					Integer dotsPerLine = printer.getDotsPerLine();
					Integer bytesPerLine = printer.getBytesPerLine();
					Integer formFeedLines = printer.getFormFeedLines();
					
					JSONObject info = new JSONObject();
					info.put( "horizontalDPI", horizontalDPI );
					info.put( "verticalDPI", verticalDPI );
					info.put( "lineHeight", lineHeight );
					info.put( "dotsPerLine", dotsPerLine );
					info.put( "bytesPerLine", bytesPerLine );
					info.put( "formFeedLines", formFeedLines );
					
					callbackContext.sendPluginResult( new PluginResult( PluginResult.Status.OK, info ) );
				}
				else if ( action.equals( "isPaperPresent" ) ) {
					Boolean isPaperPresent = printer.isPaperPresent();
					callbackContext.sendPluginResult( new PluginResult( PluginResult.Status.OK, isPaperPresent ) );
				}
				else if ( action.equals( "getContrast" ) ) {
					Integer contrast = printer.getContrast();
					Log.d( POS_CORDOVA_PLUGIN, "contrast " + contrast );
					callbackContext.sendPluginResult( new PluginResult( PluginResult.Status.OK, contrast ) );
				}
				else if ( action.equals( "setContrast" ) ) {
					printer.setContrast( args.getInt( 0 ) );
					callbackContext.success();
				}
			    else {
			        // Returning false tells Cordova that the action name is not recognised.
			        callbackContext.error( "invalid action" );
			        return false;
			    }
			} catch ( PertoException e ) {
				Log.e( POS_CORDOVA_PLUGIN, "exception " + e + " for action " + action + " errorNum " + e.getErrorNum().getValue() );
				callbackContext.error( e.getErrorNum().getValue() );
			} catch ( JSONException e ) {
				// Raised when args lacks index 0 or holds a value of the wrong type, for example a
				// non-numeric string passed to microFeed.
				callbackContext.error( e.toString() );
			}
		}
		
		return true;
	}
}
