/*
 * Handles the OK button of the licensing error dialog by starting a new licence check on the
 * downloader the failed task came from.
 */
package expansion;

import android.content.DialogInterface;

public final class RetryClickListener implements DialogInterface.OnClickListener
{
    public final ExpansionCheckTask task;

    public RetryClickListener(ExpansionCheckTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ((ExpansionDownloader)task.owner.second).checkLicense();
    }
}
