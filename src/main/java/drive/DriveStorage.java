/*
 * Holds the Drive client and the single-thread executor that the file and folder tasks run on, and
 * creates the CloudFile and CloudFolder objects for the tree. The client is built lazily in
 * isEnabled from the last signed-in Google account, and configure drops it so that the next
 * isEnabled call builds it again. Code must see isEnabled return true before it uses drive,
 * because drive is null until then.
 */
package drive;

import com.belrebex.framework.FeralGameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import app.http.FilterRegistry;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DriveStorage extends FilterRegistry
{
    public static final GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    public Drive drive;
    public final ExecutorService executor;

    public DriveStorage(FeralGameActivity activity)
    {
        this.map = activity;

        // One thread runs the queued Drive tasks one at a time, in the order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
        this.drive = null;
    }

    @Override
    public final CloudFile createRequest(CloudNode parent, String name, String type, String key)
    {
        return new CloudFile(this, parent, name, type, key);
    }

    @Override
    public final CloudNode wrap(CloudNode node, String name)
    {
        return new CloudFolder(this, node, name);
    }

    @Override
    public final String getKey()
    {
        // The package name is also given to Drive as the application name.
        return ((FeralGameActivity)map).getPackageName();
    }

    @Override
    public final void configure(androidx.emoji2.text.ArchiveSource config)
    {
        drive = null;
    }

    @Override
    public final boolean isEnabled()
    {
        final FeralGameActivity activity = (FeralGameActivity)map;

        // With cloud saving off this returns false without touching drive. A client that is
        // already built is reused without checking the account again.
        if(activity.isCloudSaveEnabled())
        {
            if(drive == null)
            {
                final NetHttpTransport httpTransport = new NetHttpTransport();

                final boolean cloudSaveEnabled = activity.isCloudSaveEnabled();
                final GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(activity);

                Drive driveService = null;

                // A client is built only for an unexpired account that has granted the file scope.
                // Otherwise drive stays null, this returns false, and the next call tries again.
                if(cloudSaveEnabled && (lastAccount != null) && (lastAccount.getAccount() != null) && !lastAccount.isExpired() && GoogleSignIn.hasPermissions(lastAccount, com.google.android.gms.drive.Drive.SCOPE_FILE))
                {
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(activity, Collections.singleton( "https://www.googleapis.com/auth/drive.file" ));
                    credential.setSelectedAccount(lastAccount.getAccount());

                    driveService = new Drive.Builder(httpTransport, jsonFactory, credential).setApplicationName(activity.getPackageName())
                        .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL)).build();
                }

                drive = driveService;

                if(drive == null)
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }
}
