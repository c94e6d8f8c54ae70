/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package tw.com.sysaren.kp;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="tw.com.sysaren.kp.permission.C2D_MESSAGE";
    }
}
