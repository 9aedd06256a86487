/*
 * Groups several unrelated callback roles behind one class, each holder using its kind tag and the
 * two untyped slots first and second in its own way. One constructor sets them up, and the other
 * methods cast the slots to the types that role expects, so a holder only works with the methods
 * that match how it was built. The roles are: licensing results that start expansion checks; a
 * Tasks continuation whose then branches on kind to move cloud files, record or fetch a session,
 * or finish installing entries; a value sink that forwards to a local sink; an emoji match
 * callback that collects spans; an EditText helper that adds emoji key listeners, input
 * connections and a text watcher; and a parser that turns a constraint set XML element into a
 * ConstraintSet held in a SparseArray.
 */
package app.ui.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.Xml;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.B_2;
import androidx.emoji2.text.j_2;
import androidx.emoji2.text.o_2;
import androidx.emoji2.text.y_2;
import androidx.emoji2.text.z;

import app.http.MultiTypeHandler;
import catalog.Category;
import catalog.CategoryEntry;
import com.belrebex.framework.DispatchCallback;
import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.PackManager;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import config.ValueSink;
import drive.CloudFile;
import drive.CloudNode;
import drive.MoveFileTask;
import drive.NullTask;
import edit.EditHelper;
import emoji.EmojiEditableFactory;
import emoji.EmojiInputConnection;
import emoji.EmojiKeyListener;
import emoji.EmojiTextWatcher;
import emoji.InitCallback;
import expansion.ExpansionCheckTask;
import expansion.ExpansionDownloader;
import layout.Constraint;
import layout.ConstraintSet;
import layout.CustomAttributes;
import solver.GoalRow;
import solver.Variable;
import styles.Styleable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.ObfuscatedStrings;

public final class TaggedCallbackHolder implements LicenseCheckerCallback, Continuation, ValueSink, o_2 {

  /**
   * Set once by every constructor; toString and then pick their branch from it, and no other
   * method reads it.
   */
  public final int kind;

  /**
   * Untyped slots whose contents depend on the constructor used; every read casts them, so a wrong
   * pairing of constructor and method fails with ClassCastException.
   */
  public Object first;
  public Object second;

  /**
   * Leaves both slots null; a() then creates first on its first counted match.
   */
  public TaggedCallbackHolder(int tag) {
    kind = tag;
  }

  /**
   * The instance goes into second and arg into first, the reverse of the argument order; flag is
   * ignored.
   */
  public TaggedCallbackHolder(Object instance, int tag, Object arg, boolean flag) {
    kind = tag;
    second = instance;
    first = arg;
  }
  public TaggedCallbackHolder(Object first, Object second, int tag) {
    kind = tag;
    this.first = first;
    this.second = second;
  }
  /**
   * Kind 2 holder mapping every given path to Category.DEFAULT, with second as an empty alias map.
   */
  public TaggedCallbackHolder(List<String> paths) {
    kind = 2;
    Category category = Category.DEFAULT;
    android.support.v4.media.session.b_2.o(paths, ObfuscatedStrings.get(10));
    // Sized from the list up front; repeated paths collapse into one key.
    first = new ConcurrentHashMap<>(paths.size());
    for (String path : paths) {
      ((ConcurrentHashMap<String, Category>) first).put(path, category);
    }
    second = new ConcurrentHashMap<>();
  }
  /**
   * Kind 2 holder built from entries: names map to the entry's category in first, aliases in
   * second.
   */
  public TaggedCallbackHolder(ArrayList<CategoryEntry> entries) {
    kind = 2;
    first = new ConcurrentHashMap<>();
    second = new ConcurrentHashMap<>();
    for (CategoryEntry entry : entries) {
      Category category = entry.category;
      List<String> paths = entry.names;
      // A path listed under two entries keeps the category of the later entry, since put replaces
      // the earlier value.
      for (String path : paths) {
        ((ConcurrentHashMap<String, Category>) first).put(path, category);
      }
      List<String> aliasPaths = entry.aliases;
      // Entries without aliases are skipped here, but each entry's names list must be non-null.
      if (aliasPaths != null) {
        for (String path : aliasPaths) {
          ((ConcurrentHashMap<String, Category>) second).put(path, category);
        }
      }
    }
  }

  /**
   * Kind 7 holder; accept writes only to local, and defaults is read only by toString.
   */
  public TaggedCallbackHolder(ValueSink local, ValueSink defaults) {
    kind = 7;
    android.support.v4.media.session.b_2.o(local, ObfuscatedStrings.get(9));
    first = local;
    second = defaults;
  }
  /**
   * Kind 14 holder; first stays null, so toString prints "[ ] null" until first is set.
   */
  public TaggedCallbackHolder(GoalRow row) {
    kind = 14;
    second = row;
  }
  /**
   * Tag 12 only wraps the view in an EditHelper; every other tag attaches an EmojiTextWatcher and
   * installs the shared editable factory.
   */
  public TaggedCallbackHolder(EditText editText, int tag) {
    kind = tag;
    EmojiTextWatcher watcher;
    switch (tag) {
      case 12:
        first = editText;
        second = new EditHelper(editText);
        return;
      default:
        first = editText;
        watcher = new EmojiTextWatcher(editText);
        second = watcher;
        editText.addTextChangedListener(watcher);
        // Checked again inside the lock so that threads racing here still create just one factory.
        if (EmojiEditableFactory.instance == null) {
          synchronized (EmojiEditableFactory.lock) {
            if (EmojiEditableFactory.instance == null) {
              EmojiEditableFactory factory = new EmojiEditableFactory();
              try {
                // The false flag loads the class without running its static initializers; if
                // loading fails, watcherClass stays unset but the factory is still installed.
                EmojiEditableFactory.watcherClass =
                    Class.forName("android.text.DynamicLayout$ChangeWatcher", false, EmojiEditableFactory.class.getClassLoader());
              } catch (Throwable e) {
                // the watcher class is optional
              }
              EmojiEditableFactory.instance = factory;
            }
          }
        }
        editText.setEditableFactory(EmojiEditableFactory.instance);
    }
  }

  @Override  // androidx.emoji2.text.o_2
  public final boolean a(CharSequence charSequence, int start, int end, y_2 metadata) {
    // Matches whose metadata has bit 4 set get no span, yet still return true so processing moves
    // on to the next match.
    if ((metadata.c & 4) > 0) return true;
    // Created on the first counted match: the text itself if it is already Spannable, otherwise a
    // SpannableString copy of it.
    if ((B_2) first == null) {
      first = new B_2(charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence));
    }
    ((MultiTypeHandler) second).getClass();
    // The span is exclusive at both ends, so text typed at either edge does not grow the span.
    // The method always returns true, so processing continues after each match.
    z span = new z(metadata);
    ((B_2) first).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return true;
  }

  @Override
  public void allow(int policyReason) {
    // Runs the check on a new thread; mode 0 marks the allowed case, while dontAllow uses mode 1.
    new Thread(new ExpansionCheckTask(this, 0)).start();
  }

  @Override
  public void applicationError(int errorCode) {
    // An application error is handled the same as a denial with reason 0.
    dontAllow(0);
  }

  @Override
  public void accept(Object value, String name) {
    ((ValueSink) first).accept(value, name);
  }
  /**
   * Returns NumberKeyListeners, existing EmojiKeyListeners and null unchanged, and wraps any other
   * listener in an EmojiKeyListener.
   */
  public KeyListener filterKeyListener(KeyListener keyListener) {
    if (!(keyListener instanceof NumberKeyListener)) {
      ((TaggedCallbackHolder) ((EditHelper) second).helper).getClass();
      if (!(keyListener instanceof EmojiKeyListener)) {
        keyListener = keyListener == null ? null : (keyListener instanceof NumberKeyListener) ? keyListener : new EmojiKeyListener(keyListener);
      }
    }
    return keyListener;
  }
  /**
   * Reads index 14 of the textView styleable, taking true when it is absent, and recycles the
   * array in finally so it is returned even if reading throws.
   */
  public void applyAttributes(AttributeSet attrs, int defStyleAttr) {
    Context context = ((EditText) first).getContext();
    TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.textView, defStyleAttr, 0);
    boolean enabled = true;
    try {
      if (typedArray.hasValue(14)) {
        enabled = typedArray.getBoolean(14, true);
      }
    } finally {
      typedArray.recycle();
    }
    // Applied only after recycling, so the styled array is never held while the watcher changes.
    setEmojiEnabled(enabled);
  }
  @Override
  public void dontAllow(int reason) {
    ((ExpansionDownloader) second).uiExecutor.execute(new ExpansionCheckTask(this, 1));
  }
  /**
   * A null connection stays null and one that is already an EmojiInputConnection passes through;
   * any other is wrapped together with the EditText kept in the helper's holder.
   */
  public EmojiInputConnection createInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
    EditHelper helper = (EditHelper) second;
    if (inputConnection != null) {
      ((TaggedCallbackHolder) helper.helper).getClass();
      if (!(inputConnection instanceof EmojiInputConnection)) {
        inputConnection = new EmojiInputConnection((EditText) ((TaggedCallbackHolder) helper.helper).first, inputConnection, outAttrs);
      }
    } else {
      inputConnection = null;
    }
    return (EmojiInputConnection) inputConnection;
  }
  /**
   * Needs an EditHelper in first and a Handler in second; status 0 posts the typeface as a
   * CutoutTask, and any other status posts a FailureTask carrying that status, both on the
   * handler's thread.
   */
  public void postEvent(FontResult result) {
    int status = result.status;
    Handler handler = (Handler)second;
    EditHelper helper = (EditHelper)first;
    if (status == 0) {
      handler.post(new CutoutTask(helper, result.typeface, 0));
    } else {
      handler.post(new FailureTask(helper, status));
    }
  }
  /**
   * Looks for the id attribute among the current element's attributes; if none has that name,
   * nothing is stored.
   */
  public void parseConstraints(Context context, XmlResourceParser parser) {
    Constraint constraint = null;
    ConstraintSet constraintSet = new ConstraintSet();
    int tagIndex = 0;
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);
      if (name == null || value == null) {
        continue;
      }
      if ((ObfuscatedStrings.get(11)).equals(name)) {
        int setId = -1;
        // A value with a slash is looked up as a resource name taken after the slash; otherwise,
        // for example, "x12" yields substring "12" and id 12.
        if (value.contains("/")) {
          setId = context.getResources().getIdentifier(
              value.substring(value.indexOf('/') + 1), (ObfuscatedStrings.get(11)), context.getPackageName());
        }
        if (setId == -1 && value.length() > 1) {
          setId = Integer.parseInt(value.substring(1));
        }
        try {
          parse:
          for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
              parser.getName();
            } else if (eventType == XmlPullParser.START_TAG) {
              String tagName = parser.getName();
              // Start tag names are matched case-sensitively, and unknown tags are ignored.
              switch (tagName) {
                case "Constraint":
                  tagIndex = 0;
                  break;
                case "ConstraintOverride":
                  tagIndex = 1;
                  break;
                case "Guideline":
                  tagIndex = 2;
                  break;
                case "Barrier":
                  tagIndex = 3;
                  break;
                case "PropertySet":
                  tagIndex = 4;
                  break;
                case "Transform":
                  tagIndex = 5;
                  break;
                case "Layout":
                  tagIndex = 6;
                  break;
                case "Motion":
                  tagIndex = 7;
                  break;
                case "CustomAttribute":
                  tagIndex = 8;
                  break;
                case "CustomMethod":
                  tagIndex = 9;
                  break;
                default:
                  tagIndex = -1;
                  break;
              }
              switch (tagIndex) {
                case 0:
                  constraint = ConstraintSet.fromAttributes(context, Xml.asAttributeSet(parser), false);
                  continue;
                case 1:
                  constraint = ConstraintSet.fromAttributes(context, Xml.asAttributeSet(parser), true);
                  continue;
                case 2:
                  constraint = ConstraintSet.fromAttributes(context, Xml.asAttributeSet(parser), false);
                  constraint.layout.isGuideline = true;
                  continue;
                case 3:
                  constraint = ConstraintSet.fromAttributes(context, Xml.asAttributeSet(parser), false);
                  constraint.layout.helperType = 1;
                  continue;
                case 4:
                  if (constraint == null) {
                    throw new RuntimeException((ObfuscatedStrings.get(12)) + parser.getLineNumber());
                  }
                  constraint.propertySet.fillFromAttributes(context, Xml.asAttributeSet(parser));
                  continue;
                case 5:
                  if (constraint == null) {
                    throw new RuntimeException((ObfuscatedStrings.get(12)) + parser.getLineNumber());
                  }
                  constraint.transform.fillFromAttributes(context, Xml.asAttributeSet(parser));
                  continue;
                case 6:
                  if (constraint == null) {
                    throw new RuntimeException((ObfuscatedStrings.get(12)) + parser.getLineNumber());
                  }
                  constraint.layout.fillFromAttributes(context, Xml.asAttributeSet(parser));
                  continue;
                case 7:
                  if (constraint == null) {
                    throw new RuntimeException((ObfuscatedStrings.get(12)) + parser.getLineNumber());
                  }
                  constraint.motion.fillFromAttributes(context, Xml.asAttributeSet(parser));
                  continue;
                case 8:
                case 9:
                  if (constraint == null) {
                    throw new RuntimeException((ObfuscatedStrings.get(12)) + parser.getLineNumber());
                  }
                  CustomAttributes.parse(context, parser, constraint.customAttributes);
                  continue;

                default:

              }
            } else if (eventType != XmlPullParser.END_TAG) {
            } else {
              // End tag names are lowercased with Locale.ROOT so matching does not vary with the
              // device locale.
              String endTagName = parser.getName().toLowerCase(Locale.ROOT);
              switch (endTagName) {
                case "guideline":
                  tagIndex = 3;
                  break;
                case "constraint":
                  tagIndex = 1;
                  break;
                case "constraintoverride":
                  tagIndex = 2;
                  break;
                case "constraintset":
                  tagIndex = 0;
                  break;
                default:
                  tagIndex = -1;
                  break;
              }
              if (tagIndex == 0) {
                break parse;
              }
              // Only guideline, constraint and constraintoverride end tags store the pending
              // constraint, keyed by viewId, so a repeated viewId replaces the earlier one;
              // clearing it makes later child tags need a new opening tag.
              switch (tagIndex) {
                case 3:
                case 2:
                case 1:
                  constraintSet.constraints.put(constraint.viewId, constraint);
                  constraint = null;
              }
            }
          }
        } catch (XmlPullParserException e) {
          // On a parse error the partly filled set is still stored under setId.
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
        ((SparseArray<ConstraintSet>) second).put(setId, constraintSet);
        // Only the first attribute with the id name is used; the remaining attributes are not
        // examined.
        return;
      }
    }
  }
  @Override
  public Object getResult() {
    // Null if no counted match was processed, otherwise the spannable that a() added the spans to.
    return (B_2) first;
  }
  public void setEmojiEnabled(boolean enabled) {
    EmojiTextWatcher watcher = (EmojiTextWatcher) ((TaggedCallbackHolder) ((EditHelper) second).helper).second;
    // Does nothing when the state is unchanged.
    if (watcher.enabled != enabled) {
      // A pending init callback is removed under the write lock of the shared object returned by
      // j_2.a(), so it cannot fire after the state changes.
      if (watcher.initCallback != null) {
        j_2 compat = j_2.a();
        InitCallback callback = watcher.initCallback;
        compat.getClass();
        Preconditions.checkNotNull(callback, ObfuscatedStrings.get(13));
        ReentrantReadWriteLock lock = compat.a;
        lock.writeLock().lock();
        try {
          compat.b.remove(callback);
        } finally {
          lock.writeLock().unlock();
        }
      }
      watcher.enabled = enabled;
      // Turning emoji back on reprocesses the current text with the current load state.
      if (enabled) {
        int loadState = j_2.a().b();
        EmojiTextWatcher.processOnEnable(watcher.editText, loadState);
      }
    }
  }
  @Override  // java.lang.Object
  public String toString() {
    switch (kind) {
      default:
        return super.toString();
      case 7:
        // Prints, for example, "[local: Adefaults: B]", with no separator before defaults.
        return "[local: " + (ValueSink) first + "defaults: " + (ValueSink) second + "]";
      case 14:
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        if ((Variable) first != null) {
          // Prints all nine strengths of first, each followed by the separator string.
          for (int i = 0; i < 9; i++) {
            sb.append(((Variable) first).strengths[i]);
            sb.append(ObfuscatedStrings.get(14));
          }
        }
        sb.append("] " + (Variable) first);
        return sb.toString();
    }
  }
  @Override  // com.google.android.gms.tasks.Continuation
  public Object then(Task task) {
    int type = this.kind;
    // Kind 6: only a successful, non-null result moves files; otherwise whenAll gets an empty list
    // and completes at once.
    if (type == 6) {
      ArrayList moveTasks = new ArrayList<>();
      if (task.isSuccessful() && task.getResult() != null) {
        String s = ((CloudNode) ((ArrayList) this.first).get(0)).name;
        for (CloudFile cloudFile : (ArrayList<CloudFile>) task.getResult()) {
          CloudNode newParent = (CloudNode) this.second;
          CloudNode oldParent = cloudFile.parent;
          // The old parent is read before the field is overwritten, and each move runs on its
          // file's store executor.
          cloudFile.parent = newParent;
          moveTasks.add(Tasks.call(cloudFile.store.executor, new MoveFileTask(cloudFile, oldParent)));
        }
      }
      return Tasks.whenAll(moveTasks);
    }
    if (type == 9) {
      CloudNode node = (CloudNode) this.first;
      // Kind 9 records the node as the session only when it has a remote id.
      if (node.hasRemoteId()) {
        ((PackManager) second).session = node;
      }
      return null;
    }
    if (type == 10) {
      PackManager packManager = (PackManager) second;
      // Kind 10: without a session, Tasks.call with no executor runs NullTask(1) on the main
      // thread.
      return (packManager.session != null) ? packManager.fetchSessionFor((String) this.first) :
          Tasks.call(new NullTask(1));
    }
    // Any other kind expects a list of pending tasks in first; when it is not empty, the callback
    // is chained after all of them and null is returned without waiting.
    if (((ArrayList) this.first).size() > 0) {
      Tasks.whenAll((ArrayList) this.first).continueWith(new DispatchCallback(this, 1));
      return null;
    }
    // With no pending tasks, entries are installed once, and progress is dismissed only if that
    // produced no changes and an activity is attached.
    if (!(((PackManager) second).finished)) {
      ((PackManager) second).installEntries(true);
      PackManager packManager = (PackManager) second;
      if (!packManager.hasChanges) {
        FeralGameActivity activity = packManager.activity;
        if (activity != null) {
          activity.dismissPendingProgress();
        }
      }
    }
    return null;
  }
}
