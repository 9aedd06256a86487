/*
 * Keeps a list of pack entries that tie local files or folders to zip packs under the app's files
 * directory and to remote copies found through a cloud store. registerSource and scanSources
 * discover local content, and packEntry zips it. installEntries unpacks it again, comparing each
 * pack's zip comment with a sidecar file written beside the extracted copy. applyMode sets how
 * differences are handled. Once the store is enabled, startDownloads moves in stages from
 * resolving the root session to per-source sessions to searching remote files. Listener classes
 * feed what they find back through addEntry and a shared list of download tasks.
 */
package com.belrebex.framework;

import android.content.Context;

import app.http.FilterRegistry;
import app.ui.support.TaggedCallbackHolder;
import com.belrebex.framework.fragments.DialogCommandListener;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import drive.CloudNode;

import unnamed.ObfuscatedStrings;

import util.Concat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class PackManager implements DialogCommandListener {
    /**
     * Static, so it serializes dialog answers across every PackManager instance; it guards only
     * the finished check in onDialogCommand.
     */
    public static final Object lock = new Object();

    public FeralGameActivity activity;
    public ArrayList entries;
    public String baseName;
    public int mode;
    public FilterRegistry store;
    public CloudNode session;
    /**
     * Once true, installEntries returns without work and onDialogCommand ignores answers.
     */
    public volatile boolean finished;
    /**
     * Set by installEntries in mode 0 when a pack's comment differs from its sidecar; cleared by
     * applyMode and at the start of installEntries.
     */
    public boolean hasChanges;
    /**
     * Becomes true on the first applyMode call that finds the store enabled; after that, applyMode
     * never starts downloads again.
     */
    public boolean checkedOnce;
    public FeralGameActivity gameActivity;
    /**
     * Keyed by source id, so registerSource replaces an earlier source that has the same id.
     */
    public HashMap sources;
    public ArrayList queue;
    public boolean sourcesRegistered;

	@Override
	public final boolean onDialogCommand(FeralCommonDialog dialog, int button, int choice, Object[] args) {
		synchronized(lock) {
			if(!finished) {
				// Choice 1 selects mode 1, which deletes and re-extracts existing copies; any
				// other choice selects mode 2, which keeps existing extracted files.
				applyMode(choice == 1 ? 1 : 2);
			}
		}
		return false;
	}

    /**
     * Builds the internal path as feral_drive/<source id>/<name> plus a fixed suffix, and the
     * external path as feral_app_support/<source name>/<localName>. For example, a source with id
     * abc and name saves holding file slot1 gives feral_drive/abc/slot1 plus the suffix, and
     * feral_app_support/saves/slot1.
     */
    public final PackEntry addEntry(androidx.emoji2.text.ArchiveSource req) {
        String name = req.name;
        String folder = req.source.id;
        String intPath = Concat.build(new StringBuilder("feral_drive/").append(folder).append("/"), name, ObfuscatedStrings.decrypt(633));
        String extPath = "feral_app_support/" + req.source.name + "/" + req.localName;
        PackEntry e = new PackEntry(intPath, extPath, false, null, req);
        entries.add(e);
        return e;
    }

    /**
     * The directory is not created here; scanSources skips a source whose directory does not
     * exist, because list() then returns null.
     */
    public final void registerSource(String name, String id) {
        sourcesRegistered = true;
        File base = activity.getExternalFilesDir(null);
        PackSource src = new PackSource();
        src.id = id;
        src.name = name;
        src.directory = new File(base, "feral_app_support/".concat(name));
        src.session = null;
        sources.put(id, src);
    }

    /**
     * Adds one entry for each regular file in each source directory. Names ending in the suffix
     * that packEntry uses for sidecar comment files are skipped, so sidecars never become packs
     * themselves.
     */
    public final void scanSources() {
        Collection vals = sources.values();
        Iterator iter = vals.iterator();

        while(true) {
            PackSource src;
            String[] files;
            do {
                if (!iter.hasNext()) {
                    return;
                }

                src = (PackSource)iter.next();
                // list() returns null for a missing or unreadable directory, and the do-while then
                // moves on to the next source.
                files = src.directory.list();
            } while(files == null);

            for(int i = 0; i < files.length; ++i) {
                if (!files[i].endsWith(ObfuscatedStrings.decrypt(8)) && !(new File(src.directory, files[i])).isDirectory()) {
                    addEntry(new androidx.emoji2.text.ArchiveSource(files[i], src));
                }
            }
        }
    }

    /**
     * Zips an entry's external file or folder into its internal pack. It writes to a temp file,
     * replaces the pack, copies the pack's zip comment to a sidecar next to the source and, if
     * asked, calls verifyEntry. Nothing happens when the source is missing or a folder holds no
     * visible files.
     */
    public final void packEntry(int index, boolean verify) {
        PackEntry entry = (PackEntry)entries.get(index);
        Context ctx = activity;
        File srcFile = new File(ctx.getExternalFilesDir(null), entry.externalPath);

        if (srcFile.exists()) {
            boolean isDir = srcFile.isDirectory();
            String[] fileList = null;
            if (isDir) {
                ArrayList toZip = new ArrayList();
                fileList = srcFile.list();
                if (fileList != null) {
                    // Walk the directory tree, collecting relative paths of visible files.
                    ArrayDeque dq = new ArrayDeque(Arrays.asList(fileList));

                    while(!dq.isEmpty()) {
                        String current = (String)dq.remove();
                        File currentFile = new File(srcFile, current);
                        // Hidden files are skipped, and hidden folders are not descended into.
                        if (!currentFile.isHidden()) {
                            if (currentFile.isDirectory()) {
                                fileList = currentFile.list();
                                if (fileList != null) {
                                    int len = fileList.length;

                                    for(int j = 0; j < len; ++j) {
                                        // Children are queued with paths relative to srcFile, for
                                        // example a/b.txt, so the zip keeps the folder layout
                                        // under root.
                                        dq.add(current + "/" + fileList[j]);
                                    }
                                }
                            } else {
                                toZip.add(current);
                            }
                        }
                    }
                }

                if (toZip.size() > 0) {
                    fileList = (String[])toZip.toArray(new String[0]);
                } else {
                    fileList = null;
                }
            } else {
                // A single file is passed by its absolute path with a null root.
                fileList = new String[]{srcFile.getAbsolutePath()};
            }

            if (fileList != null && fileList.length > 0) {
                File dest = new File(ctx.getFilesDir().getPath(), entry.internalPath);
                // The pack is built in a temporary sibling first, and the old pack is deleted only
                // after zipFiles succeeds, so a failed zip leaves the previous pack in place.
                File tmpFile = new File(ctx.getFilesDir().getPath(), Concat.join(entry.internalPath, ObfuscatedStrings.decrypt(634)));
                if (!dest.getParentFile().exists() && !dest.getParentFile().mkdirs()) {
                    dest.getPath();
                } else {
                    String comment = null;
                    File root = isDir ? srcFile : null;
                    MessageDigest digest = null;

                    // If MD5 is unavailable, digest stays null and a timestamp string is passed as
                    // the comment instead.
                    try {
                        digest = MessageDigest.getInstance("MD5");
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
                        fmt.setTimeZone(TimeZone.getTimeZone(ObfuscatedStrings.decrypt(635)));
                        comment = fmt.format(new Date());
                    }

                    if (Utilities.Files.zipFiles(tmpFile, fileList, root, comment, digest)) {
                        if (dest.exists()) {
                            dest.delete();
                        }

                        // The comment actually stored in the new pack is read back and written as
                        // the sidecar that installEntries later compares against.
                        tmpFile.renameTo(dest);
                        comment = Utilities.Files.readZipComment(dest);
                        Utilities.Files.writeText(new File(srcFile.getParentFile(), srcFile.getName() + ObfuscatedStrings.decrypt(8)), comment);
                        if (verify) {
                            verifyEntry(entry);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the node named baseName at the store root; the continuation tagged 9 carries that
     * node.
     */
    public final Task fetchSession() {
        CloudNode sess = store.wrap(null, baseName);
        return sess.resolve().continueWith(new TaggedCallbackHolder(this, 9, sess, false));
    }

    /**
     * Without a root session, this first fetches it and chains the tag-10 continuation with the
     * target name; otherwise it resolves the target directly under the cached root session.
     */
    public final Task fetchSessionFor(String target) {
        if (session == null) {
            return fetchSession().continueWithTask(new TaggedCallbackHolder(this, 10, target, false));
        } else {
            CloudNode subSession = store.wrap(session, target);
            return subSession.resolve().continueWith(new DispatchCallback(subSession, 0));
        }
    }

    /**
     * Returns whether the store is enabled. When it is, exactly one stage starts: resolving the
     * root session, resolving every source that still lacks a session, or searching for remote
     * packs.
     */
    public final boolean startDownloads() {
        boolean isEnabled = store.isEnabled();
        if (isEnabled) {
            if (session == null) {
                Task task = fetchSession();
                SyncCompletionListener cb0 = new SyncCompletionListener(this, 0);
                task.addOnCompleteListener(cb0);
            } else {
                ArrayList futures = new ArrayList();
                Collection srcVals = sources.values();

                for(Iterator srcIter = srcVals.iterator(); srcIter.hasNext(); ) {
                    PackSource src = (PackSource)srcIter.next();
                    // Only sources without a session are fetched; DispatchCallback variant 2 gets
                    // the source together with the result.
                    if (src.session == null) {
                        futures.add(fetchSessionFor(src.id).continueWith(new DispatchCallback(src, 2)));
                    }
                }

                if (futures.size() > 0) {
                    Task all = Tasks.whenAll(futures);
                    SyncCompletionListener cb = new SyncCompletionListener(this, 1);
                    all.addOnCompleteListener(cb);
                } else {
                    // All sessions are known here. Every existing entry is searched by name at the
                    // root, and every source folder is listed. Both listener kinds append download
                    // tasks to the shared response list.
                    ArrayList waitOnTasks = new ArrayList();
                    ArrayList response = new ArrayList();
                    Iterator entryIter = this.entries.iterator();

                    while(entryIter.hasNext()) {
                        PackEntry entry = (PackEntry)entryIter.next();
                        androidx.emoji2.text.ArchiveSource req = entry.request;
                        String path = req.name;
                        // An empty folder id with the entry's name searches the root session;
                        // PackListenerFirst keeps the first hit.
                        Task taskResp = session.search("", path);
                        PackListenerFirst listener = new PackListenerFirst(this, entry, response);
                        waitOnTasks.add(taskResp.addOnCompleteListener(listener));
                    }

                    Iterator sourceIter = sources.values().iterator();

                    while(sourceIter.hasNext()) {
                        PackSource src = (PackSource)sourceIter.next();
                        if (src.session != null) {
                            CloudNode srcSession = src.session;
                            PackListenerDedup listener = new PackListenerDedup(this, src, response);
                            // Lists the source folder with no name filter. Entries that
                            // PackListenerDedup creates from this listing were not part of the
                            // root search above.
                            Task taskResp = srcSession.search(src.id, null);
                            waitOnTasks.add(taskResp.addOnCompleteListener(listener));
                        }
                    }

                    // whenAll tracks only the search tasks; download tasks reach the tag-11
                    // continuation through the response list.
                    Task all = Tasks.whenAll(waitOnTasks);
                    TaggedCallbackHolder cb = new TaggedCallbackHolder(this, 11, response, false);
                    all.continueWith(cb);
                }
            }
        }

        return isEnabled;
    }

    /**
     * Sets the mode, runs installEntries when the mode is 1, then starts downloads on the first
     * call that finds the store enabled. If no download starts, dismissPendingProgress is called
     * on gameActivity when it is set.
     */
    public final void applyMode(int m) {
        mode = m;
        hasChanges = false;
        if (m == 1) {
            // checkedOnce is read before the block below can set it, so the first call passes its
            // earlier value.
            installEntries(checkedOnce);
        }

        boolean doDownload = false;
        if (!checkedOnce) {
            if (store.isEnabled()) {
                checkedOnce = true;
                doDownload = startDownloads();
            }
        }

        if (!doDownload) {
            FeralGameActivity ga = gameActivity;
            if (ga != null) {
                ga.dismissPendingProgress();
            }
        }

    }

    /**
     * For each entry, extracts the internal pack into its external location when the destination
     * is missing or empty; otherwise mode decides. Mode 0 compares comments, mode 1 deletes and
     * re-extracts, and mode 2 leaves existing files alone. Extraction work happens only when
     * useDownloads is true. Any change found schedules SyncDialogRunnable for when the activity
     * resumes.
     */
    public final void installEntries(boolean useDownloads) {
        if (!finished) {
            hasChanges = false;

            for(int i = 0; i < entries.size(); ++i) {
                if (!useDownloads) {
                    androidx.emoji2.text.ArchiveSource request = ((PackEntry)entries.get(i)).request;
                } else {
                    PackEntry entry = (PackEntry)entries.get(i);
                    Context ctx = activity;
                    // Removes a temp pack left by an interrupted packEntry, which builds its temp
                    // file with the same suffix.
                    File sourcePack = new File(ctx.getFilesDir(), Concat.build(new StringBuilder(), entry.internalPath, ObfuscatedStrings.decrypt(634)));
                    if (sourcePack.exists()) {
                        sourcePack.delete();
                    }

                    File extractPath = new File(ctx.getExternalFilesDir(null), entry.externalPath);
                    boolean isDir = extractPath.isDirectory();
                    // File.delete removes a folder only when it is empty, so this clears an empty
                    // folder and leaves a populated one in place.
                    if (isDir && !entry.wholeTarget) {
                        extractPath.delete();
                    }

                    sourcePack = new File(ctx.getFilesDir(), entry.internalPath);
                    if (sourcePack.exists()) {
                        File parent = null;
                        // A wholeTarget entry extracts into extractPath itself; other entries
                        // extract beside it, into its parent.
                        if (entry.wholeTarget) {
                            parent = extractPath;
                        } else {
                            parent = extractPath.getParentFile();
                        }

                        boolean destExists = extractPath.exists();
                        if (parent != null && (parent.exists() || parent.mkdirs())) {
                            boolean extract = !destExists;
                            String storedHash = null;
                            if (destExists && extractPath.isDirectory()) {
                                String[] children = extractPath.list();
                                // An existing folder that is empty or cannot be listed counts as
                                // missing and is extracted.
                                if (children == null || children.length == 0) {
                                    extract = true;
                                }
                            }

                            if (!extract) {
                                switch(mode) {
                                    case 0:
                                        String packHash = Utilities.Files.readZipComment(sourcePack);
                                        File hashFile = new File(extractPath.getParentFile(), extractPath.getName() + ObfuscatedStrings.decrypt(8));
                                        if (hashFile.exists()) {
                                            storedHash = Utilities.Files.readText(hashFile);
                                        }

                                        // A pack with an empty comment is deleted, and its
                                        // extracted copy is left as it is.
                                        if (packHash.compareTo("") == 0) {
                                            sourcePack.delete();
                                        } else if (storedHash == null || storedHash.compareTo(packHash) != 0) {
                                            entries.set(i, entry);
                                            hasChanges = true;
                                        }
                                        break;
                                    case 1:
                                        // Mode 1 overwrites: the extracted copy is removed and
                                        // extraction is forced.
                                        Utilities.Files.deleteRecursively(extractPath);
                                        extract = true;
                                }
                            }

                            if (extract) {
                                entries.set(i, entry);
                                if (parent.exists() || parent.mkdirs()) {
                                    try {
                                        FileInputStream is = new FileInputStream(sourcePack);
                                        BufferedInputStream bis = new BufferedInputStream(is);
                                        ZipInputStream zis = new ZipInputStream(bis);
                                        // Every entry's canonical path must start with this path
                                        // plus a separator. An entry such as ../x resolves
                                        // outside, aborts the whole pack with an IOException, and
                                        // the sidecar is not written.
                                        String destPath = parent.getCanonicalPath();
                                        byte[] buf = new byte[1024];

                                        try {
                                            ZipEntry zipEntry;
                                            while((zipEntry = zis.getNextEntry()) != null) {
                                                File target = new File(parent, zipEntry.getName());
                                                // Reject entries that would be written outside the target folder.
                                                if (!target.getCanonicalPath().startsWith(destPath + File.separator)) {
                                                    throw new IOException("Invalid zip file path");
                                                }

                                                if (zipEntry.isDirectory()) {
                                                    if (!target.mkdirs()) {
                                                        zipEntry.getName();
                                                    }
                                                    continue;
                                                }

                                                File targetParent = target.getParentFile();
                                                if (targetParent != null && !targetParent.exists() && !targetParent.mkdirs()) {
                                                    zipEntry.getName();
                                                }

                                                if (target.exists() && !target.delete()) {
                                                    target.getPath();
                                                }

                                                FileOutputStream fos = new FileOutputStream(target);

                                                int read;
                                                try {
                                                    while((read = zis.read(buf)) > 0) {
                                                        fos.write(buf, 0, read);
                                                    }
                                                } finally {
                                                    fos.close();
                                                }
                                                zis.closeEntry();
                                                // Restores each file's modification time from its
                                                // zip entry.
                                                target.setLastModified(zipEntry.getTime());
                                            }
                                            // The sidecar holds the pack comment and is written
                                            // only after every entry has been extracted.
                                            Utilities.Files.writeText(new File(extractPath.getParentFile(), extractPath.getName() + ObfuscatedStrings.decrypt(8)), Utilities.Files.readZipComment(sourcePack));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            zis.close();
                                            bis.close();
                                            is.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            extractPath.getAbsolutePath();
                        }
                    }
                }
            }

            // With useDownloads, SyncDialogRunnable waits until the activity is resumed; otherwise
            // mode 2 is applied.
            if (hasChanges) {
                if (useDownloads) {
                    Runnable dialogTask = new SyncDialogRunnable(this);
                    activity.runWhenResumed(dialogTask);
                } else {
                    applyMode(2);
                }
            }
        }
    }

    /**
     * Makes sure the needed session exists before syncing an entry. If the entry's source session
     * or the root session is unresolved, it fetches that session and then hands the entry to
     * ConditionalSaveHandler. Otherwise it searches the session for the entry's name and passes
     * the result to DriveSaveUploader.
     */
    public final void verifyEntry(PackEntry entry) {
        Task task = null;
        PackSource src = entry.request.source;
        if (src != null && src.session == null) {
            task = fetchSessionFor(src.id);
            DispatchCallback cb = new DispatchCallback(src, 2);
            task = task.continueWith(cb);
        } else if (session == null) {
            task = fetchSession();
        }

        if (task != null) {
            ConditionalSaveHandler cb = new ConditionalSaveHandler(this, entry);
            task.continueWith(cb);
        } else {
            CloudNode sess;
            androidx.emoji2.text.ArchiveSource req = entry.request;
            PackSource reqSrc = req.source;
            if (reqSrc != null) {
                sess = reqSrc.session;
            } else {
                sess = session;
            }

            String id;
            if (reqSrc != null) {
                id = reqSrc.id;
            } else {
                // Entries without a source search the root session with an empty folder id, as
                // startDownloads does.
                id = "";
            }

            String path = req.name;
            Task startTask = sess.search(id, path);
            DriveSaveUploader fin = new DriveSaveUploader(this, entry, sess, id);
            startTask.addOnCompleteListener(fin);
        }

    }
}
