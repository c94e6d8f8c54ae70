/*
 * Confirms that the app declares its C2D_MESSAGE permission at signature protection level, which
 * Android grants only to apps signed with the same certificate.
 */
package tw.com.sysaren.kp;

import static org.junit.Assert.assertEquals;

import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest
{
	@Test
	public void c2dMessageIsASignaturePermissionOfTheApp() throws Exception
	{
		// If the permission is not declared, getPermissionInfo throws NameNotFoundException and
		// the test fails.
		PermissionInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.protectionLevel);
	}
}
