package com.talbemex.dis;

/**
 * 
 *         DIS Status list of message codes
 */
@Deprecated
public class DISStatus {
    /**
     * Returns a user friendly description for the given key. The function will
     * return a human readable message for any unknown key.
     * 
     * @param key
     *            The key to retrieve a friendly description for.
     * @return the description of the key
     */
    public static String getStatusDescription(int key) {
        // kStatusNone, DISSystemStatus and DISInternal_Error have no text of their own. They break
        // out of the switch and get the same message as an unknown key.
        switch (key) {
        case kStatusNone:
            break;

        case DISSystemStatus:
            break;

        case DISStatusClosed:
            return "DIS SDK Closed";

        case DISStatusOpen:
            return "DIS SDK Open";

        case DISStatusMissingLibrary:
            return "Missing Native Library";

        case DISStatusInvalidConfiguration:
            return "Invalid Configuration file";


            /*
            Audio Status Codes
             */

        case DISAudioStatusOpen:
            return "DISAudio Source Open";

        case DISAudioStatusClosed:
            return "DISAudio Source Closed";

            /*
            Image Status Codes
             */


        case DISImageStatusOpen:
            return "DIS SDK Image Source Open";

        case DISImageStatusClosed:
            return "DIS SDK Image Source Closed";


            /*
            Errors
             */
        case DISFailedToStartImageSource:
            return "DIS SDK Failed to Start Image Source";

        case DISFailedToStartAudioSource:
            return "DIS SDK Failed to Start Audio Source";

        case DISFailedToAttachImageSource:
            return "DIS SDK Failed to Attach Image Source";

        case DISFailedToAttachAudioSource:
            return "DIS SDK Failed to Attach Audio Source";

        case DISFailedToDetachImageSource:
            return "DIS SDK Failed to Detach Image Source";

        case DISFailedToDetachAudioSource:
            return "DIS SDK Failed to Detach Audio Source";


        /*
        Resolver Messages
         */
        case DISResolveFailure:
            return "Unable to resolve.  Check connectivity or credentials";

        case DISResolveUnknownID:
            return "Payload is inactive or not registered";


        /*
        Internal Errors
         */

        case DISInternal_Error:
            break;
        }

        // Every key without a returning case ends here. For example, key 999 gives "Unknown
        // Status/Error Code: 999".
        return "Unknown Status/Error Code: " + key;
    }

    // @formatter:off
	/**
	 *  DISStatus category
	 */
	public static final int 
	kStatusNone              				=    0;
	/**
	 * Codes are grouped by hundreds: 200s SDK state, 300s audio, 400s image, 500s source failures,
	 * 600s resolver, 700 internal. A new code needs its own case in getStatusDescription, or it is
	 * reported as unknown.
	 */
	public static final int DISSystemStatus              					=    1;
	
	/**
	 * DIS Status Codes
	 */
	public static final int DISStatusClosed									=  200;
	public static final int DISStatusOpen        							=  201;
	public static final int DISStatusMissingLibrary     					=  202;
	public static final int DISStatusInvalidConfiguration 					=  203;

	/**
	 * Audio Status codes
	 */
	public static final int DISAudioStatusOpen					    		=  300;
	public static final int DISAudioStatusClosed							= 	301;

	/**
	 * Image Status codes
	 */
	public static final int DISImageStatusOpen					    		=  400;
	public static final int DISImageStatusClosed							= 	401;

	/**
	 * 500 to 505 are the error codes that getStatusDescription lists under "Errors". They are
	 * failures to start, attach or detach a source.
	 */
	public static final int DISFailedToStartImageSource             		= 500;
	public static final int DISFailedToStartAudioSource             		= 501;

	public static final int DISFailedToAttachImageSource					=502;
	public static final int DISFailedToAttachAudioSource					=503;
	public static final int DISFailedToDetachImageSource					=504;
	public static final int DISFailedToDetachAudioSource					=505;
	/**
	 * Resolver Events
	 */
	public static final int DISResolveFailure								= 600;
	public static final int DISResolveUnknownID								= 601;

	/**
	 * Internal Errors
	 */
	public static final int DISInternal_Error      							= 700;
    // @formatter:on
}
