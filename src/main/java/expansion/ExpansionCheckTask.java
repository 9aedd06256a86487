/*
 * Handles the two outcomes of a licence check for the expansion files. Mode 0 reads the policy in
 * owner.first, records on the activity how many expansion URLs it lists, starts a download for the
 * first file missing from the OBB directory, and then checks the data files again. Other modes
 * show a licensing error dialog that can't be cancelled, and its button runs the check again.
 */
package expansion;

import android.app.AlertDialog;

import com.belrebex.framework.R;
import com.google.android.vending.licensing.APKExpansionPolicy;

import app.ui.support.TaggedCallbackHolder;

import java.io.File;

public final class ExpansionCheckTask implements Runnable
{
    public final int mode;
    public final TaggedCallbackHolder owner;

    public ExpansionCheckTask(TaggedCallbackHolder owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run()
    {
        switch(mode)
        {
            case 0:
                TaggedCallbackHolder holder = owner;

                // The count goes into eventState; a count of zero skips both the downloads and the
                // recheck.
                final int expansionURLCount = ((APKExpansionPolicy)holder.first).getExpansionURLCount();

                ((ExpansionDownloader)holder.second).activity.eventState = expansionURLCount;

                if(expansionURLCount != 0)
                {
                    // Only one download starts per run, because the loop breaks at the first index
                    // whose file is missing. Example: with two URLs and file 0 already present,
                    // only index 1 is downloaded.
                    for( int i = 0; i < expansionURLCount; i++ )
                    {
                        String fileName = ((APKExpansionPolicy)holder.first).getExpansionFileName( i );

                        File destinationFile = ((ExpansionDownloader)holder.second).activity.getObbDir();

                        // The OBB directory may not exist yet, so it is created before files are
                        // looked up in it.
                        if( !destinationFile.isDirectory() )
                        {
                            destinationFile.mkdirs();
                        }

                        destinationFile = new File( destinationFile, fileName );

                        if( destinationFile.exists() == false )
                        {
                            String expansionFileName = ((APKExpansionPolicy)holder.first).getExpansionFileName( i );

                            ((ExpansionDownloader)holder.second).activity.startDownload( i, ((APKExpansionPolicy)holder.first).getExpansionURL( i ), destinationFile.getAbsolutePath() );
                            break;
                        }
                    }

                    ((ExpansionDownloader)holder.second).activity.verifyDataFilesAgain();

                    // The recheck above runs whether or not a download started. eventState and the
                    // progress dialog are reset only when it marks the data ready.
                    if(((ExpansionDownloader)holder.second).activity.getGooglePlay().dataReady)
                    {
                        ((ExpansionDownloader)holder.second).activity.eventState = 0;
                        ((ExpansionDownloader)holder.second).activity.hideProgressDialog();
                    }
                }
                break;

            default:
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(((ExpansionDownloader)owner.second).activity);
                errorDialog.setMessage(((ExpansionDownloader)owner.second).activity.getResources().getString(R.string.licensing_problem))
                        .setTitle(((ExpansionDownloader)owner.second).activity.getResources().getString(R.string.title_licensing_error))
                        .setCancelable(false)
                        .setPositiveButton(((ExpansionDownloader)owner.second).activity.getResources().getString(R.string.ok), new RetryClickListener(this));
                errorDialog.show();
                break;
        }
    }
}
