/*
 * An Android activity that browses device storage, opens and shares files, and runs delete,
 * rename, copy, cut, paste and new-folder actions from a long-press menu. On Android Q or later it
 * works through a Storage Access Framework tree (DocumentFile): FileLoader lists the folder on a
 * single-thread executor and posts the result to the main-thread handler, which fills the list and
 * the empty panel. On older versions it lists folders by path synchronously when navigating.
 * currentDir, the static rootPath, the clipboard pair and the delete and paste targets are shared
 * between the dialogs and the worker threads. Each dialog stores its target in a field before the
 * step that reads it runs.
 */
package com.soltavex.booster.filemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.device.AndroidVersion;
import app.device.ListenerRegistry;
import app.device.PopupHelper;
import app.device.SharedPrefs;
import app.filemanager.FileItem;
import app.filemanager.FileListAdapter;
import app.widget.dialog.AlertDialogFactory;

import com.soltavex.booster.R;
import com.soltavex.booster.permission.overlay.SDCardTipActivity;
import com.soltavex.booster.ui.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileManager extends BaseActivity {

    // 选择存储目录树的请求码
    private static final int REQUEST_OPEN_DOCUMENT_TREE = 400;
    // 目录加载完成，携带文件列表
    private static final int MSG_FILES_LOADED = 1129;
    // 目录加载完成，只携带文件数
    private static final int MSG_FILE_COUNT_LOADED = 1130;

    /**
     * Static, so it persists across instances in the process. It starts as the external storage
     * path, and handleTreeUri replaces it with the tree URI's path. isAtRoot compares currentDir's
     * path against it.
     */
    private static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Static tree root set through setDocumentRoot. On Q or later, onCreate opens it directly when
     * it is set, and asks for storage access when it is null.
     */
    private static DocumentFile documentRoot;

    /**
     * Built from rootPath's value when the instance is created, then replaced by showDirectory,
     * handleTreeUri and onCreate.
     */
    private FileItem currentDir = new FileItem(rootPath);
    private ExecutorService executor;
    /**
     * Holds the item chosen by copy or cut; nothing moves until paste. clipboardIsCut tells
     * pasteFiles whether to remove the source afterwards.
     */
    private FileItem clipboard = null;
    private boolean clipboardIsCut = false;
    /**
     * Looked up lazily by updateEmptyView the first time the list is empty.
     */
    private TextView emptyMessage = null;
    private LinearLayout notifyPanel = null;
    private View newDirButton;
    private LinearLayout turnButton = null;
    private TextView pathText = null;
    private ListView listView;
    private FileListAdapter fileAdapter;
    private View upButton;
    private RelativeLayout progressLayout;


    /**
     * Sends the item's URI as a stream, with the MIME type taken from its file type, through a
     * chooser. The long-press menu offers this only for non-directories.
     */
    private void shareFile(FileItem file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_STREAM, file.getUri());
        shareIntent.setType(file.getFileType().getMimeType());
        startActivity(Intent.createChooser(shareIntent, this.getString(R.string.share)));
    }

    /**
     * Set while a paste worker runs, so pasteFiles refuses a second paste in the meantime.
     * pasteTarget is the destination folder; createPasteDialog sets it before calling pasteFiles.
     */
    private boolean pasting;
    private FileItem pasteTarget;
    /**
     * currentDir is assigned first so that isAtRoot and updateEmptyView judge the new folder. On Q
     * or later the list is swapped later by the handler, while the path label changes at once. On
     * older versions a new adapter is built from the path, and the folder is listed again to get
     * the count.
     */
    private void showDirectory(FileItem dir) {
        currentDir = dir;
        if (AndroidVersion.isAndroidQOrLater()) {
            loadDocumentAsync(dir.documentFile, true);
        } else {
            listView.setAdapter(createAdapterFor(currentDir.getPath()));
            updateEmptyView(currentDir.listChildren().size());
        }
        pathText.setText(currentDir.getName());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps to the parent folder unless the view is at the root or was opened for a given
        // folder; in those cases the default handling runs, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !isAtRoot() && !fromIntent) {
            showDirectory(currentDir.getParent());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearClipboard() {
        clipboard = null;
    }

    /**
     * message is written by worker threads just before they post it as a toast.
     */
    private String message;
    private Boolean deleteResult;
    private FileItem deleteTarget;

    // 在后台线程删除deleteTarget，并提示结果
    private void deleteCurrentFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads deleteTarget, which createDeleteDialog set when the dialog was built; the
                // Boolean result is unboxed by the if below.
                deleteResult = getAdapterOf(FileManager.this).removeItem(deleteTarget, true);
                if (deleteResult) {
                    FileManager.this.message =
                            String.format(FileManager.this.getString(R.string.warn_fmt_file_deleted),
                                    deleteTarget.getName());
                    // Runs on a worker thread, so the toast goes through the handler to the main
                    // thread.
                    postToastOf(FileManager.this, message);
                } else {
                    FileManager.this.message =
                            String.format(FileManager.this.getString(R.string.warn_fmt_file_deleted_failed),
                                    deleteTarget.getName());
                    postToastOf(FileManager.this, message);
                }
            }
        }).start();
    }


    /**
     * True when the activity opened on a specific folder: the intent extra on older versions, or
     * documentRoot on Q or later. The up button and Back then close the activity instead of
     * climbing to parents.
     */
    private boolean fromIntent = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only the tree-picker request is handled. A granted URI is loaded and saved under
        // "uriTree" so requestStorageAccess can reuse it next launch.
        if (requestCode == REQUEST_OPEN_DOCUMENT_TREE) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                Uri uri = resultData.getData();
                if (uri != null) {
                    // Runs before the URI is saved, so if taking the permission throws, nothing is
                    // stored.
                    handleTreeUri(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // 简单保存URI
                    SharedPrefs.putPref("uriTree", uri.toString());
                }
            } else {
                // Cancelled or no data. If currentDir is still the one built from rootPath,
                // isAtRoot holds, so the panel shows the no_sdcard text and hides the new-folder
                // button.
                updateEmptyView(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fmanager_main);

        TextView activityName = findViewById(R.id.activity_name);
        activityName.setText(R.string.filemanager_title);

        // Runs FileLoader tasks one at a time, so listings arrive in the order the folders were
        // opened. loadDocumentAsync recreates it if it has been shut down.
        executor = Executors.newFixedThreadPool(1);
        listView = findViewById(R.id.listview);

        progressLayout = findViewById(R.id.progress_file);
        // current path
        pathText = findViewById(R.id.et_path);
        // empty item line
        notifyPanel = findViewById(R.id.notify_panel);
        // new dir button
        newDirButton = findViewById(R.id.btn_newdir);
        // back one folder button
        turnButton = findViewById(R.id.turn);
        upButton = findViewById(R.id.ic_go_up);

        // On Q or later the intent extra is not read. A missing documentRoot triggers
        // requestStorageAccess, which reuses the saved tree or launches the picker; a present one
        // is shown as a fixed folder.
        if (AndroidVersion.isAndroidQOrLater()) {
            ListenerRegistry.getInstance().attachTo(this);
            if (documentRoot == null) {
                requestStorageAccess();
            } else {
                fromIntent = true;
                showDirectory(currentDir = new FileItem(documentRoot));
            }
        } else {
            Intent intent = getIntent();
            // The extra key "/" carries the folder path that launchFileManagerAt puts in;
            // launchFileManagerAtRoot leaves it out, so the root is listed.
            String dir = intent.getStringExtra("/");
            if (TextUtils.isEmpty(dir)) {
                //也就是要打开的路径参数，为空时进入根目录
                listView.setAdapter(createAdapterFor(currentDir.getPath()));
                updateEmptyView(currentDir.listChildren().size());
            } else {
                //不为空时，进入指定路径目录
                fromIntent = true;
                showDirectory(currentDir = new FileItem(dir));
            }
        }

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whatever adapter is current, which is the handler's
                // fileAdapter on Q or later and a createAdapterFor adapter before.
                final FileItem item = (FileItem) listView.getAdapter().getItem(position);
                String[] menuItems = getResources().getStringArray(R.array.file_context_menu);

                // Copied into a list so entries can be removed by label; list.remove(String) drops
                // the first equal entry and does nothing when the label is absent.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < menuItems.length; i++) {
                    list.add(menuItems[i]);
                }

                // A clipboard source that no longer exists is dropped, so it cannot be offered for
                // paste.
                if (clipboard != null && !clipboard.exists()) {
                    clipboard = null;
                }
                // An item already on the clipboard cannot be copied or cut again.
                if (item.equals(clipboard)) {
                    list.remove(getString(R.string.copy));
                    list.remove(getString(R.string.cut));
                }
                // Paste is hidden on the folder that already holds the clipboard item.
                if (clipboard != null && clipboard.getParent().getPath().equals(item.getPath())) {
                    list.remove(getString(R.string.paste));
                }
                // Paste needs both a clipboard and a directory target. Example: long-pressing a
                // file with an empty clipboard removes paste and new_dir but keeps share.
                if (clipboard == null || !item.isDirectory()) {
                    list.remove(getString(R.string.paste));
                }
                if (!item.isDirectory()) {
                    list.remove(getString(R.string.new_dir));
                } else {
                    list.remove(getString(R.string.share));
                }

                // PopupHelper takes an array, so the filtered list is copied back.
                menuItems = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    menuItems[i] = list.get(i);
                }

                AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The action is chosen by comparing the tapped row's text with the same
                        // string resources used for filtering. A row matching none of them only
                        // dismisses the popup.
                        String menuText = ((TextView) view).getText().toString();
                        if (!TextUtils.isEmpty(menuText)) {
                            if (menuText.equals(getString(R.string.delete))) {
                                showDeleteDialog(item);
                            }

                            else if (menuText.equals(getString(R.string.rename))) {
                                showRenameDialog(item);
                            }

                            else if (menuText.equals(getString(R.string.copy))) {
                                copyToClipboard(item);
                            }

                            else if (menuText.equals(getString(R.string.cut))) {
                                cutToClipboard(item);
                            }

                            else if (menuText.equals(getString(R.string.paste))) {
                                pasteFile(item);
                            }

                            else if (menuText.equals(getString(R.string.new_dir))) {
                                // From the menu the new folder goes inside the pressed folder, so
                                // inCurrentDir is false and the visible list is left unchanged.
                                showNewDirDialog(item, false);
                            }

                            else if (menuText.equals(getString(R.string.share))) {
                                shareFile(item);
                            }
                        }
                        PopupHelper.dismissAfterDelay();
                    }
                };
                PopupHelper.showListDialog(FileManager.this, menuItems, l, listView);
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FileItem item = (FileItem) listView.getAdapter().getItem(position);
                //判断是否文件夹
                if (item.isDirectory()) {
                    enterDirectory(item);
                } else {
                    openFile(item);
                }
            }
        });

        // back one folder button
        turnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the up button, this ignores fromIntent and never closes the activity; it
                // does nothing at the root or when there is no parent.
                if (!isAtRoot() && currentDir.getParent() != null) {
                    showDirectory(currentDir.getParent());
                }
            }
        });

        // new dir button
        newDirButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNewDirDialog(currentDir, true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // On Q or later this pairs with the attachTo call in onCreate.
        if (AndroidVersion.isAndroidQOrLater()) {
            ListenerRegistry.getInstance().clearDocumentRoot();
        }

        if (executor != null) {
            // shutdown lets already queued FileLoader tasks finish, and loadDocumentAsync builds a
            // new executor if one is requested afterwards.
            executor.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // back one folder button, closes the page at the root or when opened for a given path
        upButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isAtRoot() && !fromIntent) {
                    showDirectory(currentDir.getParent());
                } else {
                    FileManager.this.finish();
                }
            }
        });
    }

    public void enterDirectory(FileItem dir) {
        showDirectory(dir);
    }

    public void openFile(FileItem file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(file.getUri(), file.getFileType().getMimeType());
        try {
            startActivity(intent);
        } catch (Exception e) {
            showToast(getString(R.string.no_app_can_open_it));
        }
    }

    protected final FileListAdapter getListAdapter() {
        // Casts whatever adapter the list holds; it is null until the first adapter is set.
        return (FileListAdapter) listView.getAdapter();
    }

    private FileItem getClipboardFile() {
        return clipboard;
    }

    /**
     * Lists the folder each time it is called, so every navigation on older versions builds a
     * fresh adapter.
     */
    public FileListAdapter createAdapterFor(String path) {
        FileItem dir = new FileItem(path);
        return new FileListAdapter(FileManager.this, dir.listChildren());
    }

    private boolean isAtRoot() {
        // Exact string equality, so a path that differs only by a trailing slash does not count as
        // the root.
        return rootPath.equals(currentDir.getPath());
    }

    // **********************************
    //         A.01 功能函数
    // **********************************

    // 弹出框，是否删除文件或文件夹
    private void showDeleteDialog(final FileItem file) {
        // 如果确定执行删除操作，则删除准备
        createDeleteDialog(file).show();
    }

    // 弹出框，重命名文件或文件夹
    private void showRenameDialog(final FileItem file) {
        // 进行重命名
        createRenameDialog(file).show();
    }

    private void pasteFile(FileItem into) {
        // Returns silently when nothing is on the clipboard.
        if (clipboard == null || clipboard.getPath() == null) {
            return;
        }

        // 若将文件粘贴到其自身或其子目录中，则提示错误，不操作
        if (clipboard.getPath().equals(into.getPath()) || into.getPath().startsWith(clipboard.getPath() + "/")) {
            showToast(getResources().getString(R.string.past_file_erro));
        } else {
            createPasteDialog(into).show();
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so it dispatches there.
     * Runnables sent with post() bypass this callback, so showToastLater does not hide the
     * progress layout.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 隐藏文件加载进度
            progressLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case MSG_FILES_LOADED: {
                    @SuppressWarnings("unchecked")
                    ArrayList<FileItem> fileItemList = (ArrayList<FileItem>) msg.obj;
                    updateEmptyView(fileItemList.size());

                    // 如果fileAdapter未初始化则初始化
                    if (fileAdapter == null) {
                        fileAdapter = new FileListAdapter(FileManager.this, fileItemList);
                        listView.setAdapter(fileAdapter);
                    } else {
                        // 如果初始化了则直接设置数据即可
                        fileAdapter.setItems(fileItemList);
                    }
                    break;
                }
                case MSG_FILE_COUNT_LOADED: {
                    // FileLoader boxes the list size into obj as an Integer.
                    updateEmptyView((int)msg.obj);
                    break;
                }
            }
            return false;
        }
    });

    // 加载目录内容，listMode为true时发送文件列表，否则只发送文件数
    private class FileLoader implements Runnable {
        private boolean listMode;
        private final DocumentFile root;

        public FileLoader(DocumentFile root, boolean listMode) {
            this.root = root;
            this.listMode = listMode;
        }

        @Override
        public void run() {
            // 获取到文件夹下的所有文件及文件夹
            FileItem f = new FileItem(root);
            // Listing a document tree is slow, so it runs here on the executor thread rather than
            // on the main thread.
            ArrayList<FileItem> fileList = f.listChildren();

            if (listMode) {
                Message msg = Message.obtain();
                msg.obj = fileList;
                msg.what = MSG_FILES_LOADED;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.obj = fileList.size();
                msg.what = MSG_FILE_COUNT_LOADED;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The progress layout is shown before queueing; the handler hides it when any load message
     * arrives. With one thread, loads finish in the order they were requested.
     */
    private void loadDocumentAsync(DocumentFile root, boolean listMode) {
        // 显示加载进度
        progressLayout.setVisibility(View.VISIBLE);

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        executor.execute(new FileLoader(root, listMode));
    }

    /**
     * Example: a count of 0 inside a subfolder shows the panel with empty_dir and the new-folder
     * button. A count of 0 at the root shows no_sdcard and hides the button. The list's own
     * visibility is only changed when the count is positive.
     */
    private void updateEmptyView(int count) {
        if (count > 0) {
            listView.setVisibility(View.VISIBLE);
            notifyPanel.setVisibility(View.GONE);
        } else {
            notifyPanel.setVisibility(View.VISIBLE);
            emptyMessage = findViewById(R.id.tv_msg);
            if (isAtRoot()) {
                newDirButton.setVisibility(View.GONE);
                emptyMessage.setText(R.string.no_sdcard);
            } else {
                newDirButton.setVisibility(View.VISIBLE);
                emptyMessage.setText(R.string.empty_dir);
            }
        }
    }

    // **********************************
    //         A.02 UI内容
    // **********************************

    private void copyToClipboard(FileItem file) {
        // Only records the item; the copy happens in pasteFiles.
        clipboard = file;
        clipboardIsCut = false;
        showToast(String.format(getString(R.string.warn_fmt_file_copyed), file.getBaseName()));
    }

    private void cutToClipboard(FileItem file) {
        // Same as copy, but the flag makes pasteFiles remove the source after copying.
        clipboard = file;
        clipboardIsCut = true;
        showToast(String.format(getString(R.string.warn_fmt_file_cut), file.getBaseName()));
    }

    // 删除单个文件
    private AlertDialogFactory createDeleteDialog(final FileItem file) {
        // deleteTarget is stored when the dialog is built, not on confirm; deleteCurrentFile reads
        // it when OK is pressed.
        deleteTarget = file;
        AlertDialogFactory.AlertDialogBuilder dialogBuilder = new AlertDialogFactory.AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.delete);
        // 1 - 确定要删除OOO吗
        String delAskStr = getString(R.string.dlg_warn_delete_file);
        dialogBuilder.setMessage(String.format(delAskStr, file.getName()));
        // 确定删除操作
        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteInBackground(FileManager.this);
            }
        });
        // 对话框按取消则关闭本对话框
        dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            // An empty listener, so Cancel just closes the dialog.
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        return dialogBuilder.create();
    }


    @SuppressLint("InflateParams")
    private AlertDialogFactory createRenameDialog(final FileItem file) {
        LayoutInflater li = LayoutInflater.from(this);
        View editView = li.inflate(R.layout.customdialog_editext_contentview, null);
        TextView mNoteView = editView.findViewById(R.id.tv_note);
        mNoteView.setText(R.string.msg_input_filename);
        mNoteView.setVisibility(View.VISIBLE);
        final EditText textEditor = editView.findViewById(R.id.ed_text);
        // Prefilled with the base name, so the user edits the current name.
        textEditor.setText(file.getBaseName());
        textEditor.setInputType(InputType.TYPE_CLASS_TEXT);

        AlertDialogFactory.AlertDialogBuilder dialogBuilder = new AlertDialogFactory.AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.rename);
        dialogBuilder.setView(editView);
        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Example: " a/b\n" is trimmed to "a/b" and then cleaned to "ab"; tabs, carriage
                // returns, newlines and slashes are stripped.
                String newName = sanitizeName(textEditor.getText().toString().trim());
                boolean result;
                FileItem parent = file.getParent();
                // Both branches refuse a name that already exists in the same parent. On Q or
                // later the check uses findFile on the parent document and the rename goes through
                // updateItemName; before Q it uses a File at parent path plus "/" plus the name,
                // and renameFile.
                if (AndroidVersion.isAndroidQOrLater()) {
                    DocumentFile f = parent.documentFile.findFile(newName);
                    if (f != null) {
                        showToastOf(FileManager.this, FileManager.this.getString(R.string.existed_file));
                        return;
                    }
                    result = getAdapterOf(FileManager.this).updateItemName(file, newName);
                } else {
                    String dirPath = parent.getPath();
                    File folder = new File(dirPath + "/" + newName);
                    if (folder.exists()) {
                        showToastOf(FileManager.this, FileManager.this.getString(R.string.existed_file));
                        return;
                    }
                    result = getAdapterOf(FileManager.this).renameFile(file, newName);
                }
                if (result) {
                    showToastOf(FileManager.this,
                            String.format(FileManager.this.getString(R.string.warn_rename_done),
                                    newName));
                } else {
                    showToastOf(FileManager.this,
                            FileManager.this.getString(R.string.warn_rename_error));
                }
            }
        });
        // 对话框按取消则关闭本对话框
        dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        return dialogBuilder.create();
    }

    public static Intent buildIntent(Context context) {
        // An explicit intent for this activity, shared by both launch helpers.
        return new Intent(context, FileManager.class);
    }

    public static void launchFileManagerAt(Context context, String dir) {
        Intent intent = FileManager.buildIntent(context);
        // NEW_TASK lets a non-activity context start it. CLEAR_TOP brings an existing instance to
        // the top instead of stacking another.
        intent.setAction("com.example.filemanager.action.VIEW_DIR");
        // Read back under the same "/" key in onCreate, on versions before Q only.
        intent.putExtra("/", dir);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /**
     * No "/" extra is added, so onCreate lists the root.
     */
    public static void launchFileManagerAtRoot(Context context) {
        Intent intent = FileManager.buildIntent(context);
        intent.setAction("com.example.filemanager.action.VIEW_DIR");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    private void requestStorageAccess() {
        String uriStr;
        // The saved tree URI from an earlier grant. With none, the picker opens and
        // SDCardTipActivity is shown as well.
        uriStr = SharedPrefs.getPref("uriTree", "");
        if (TextUtils.isEmpty(uriStr)) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_OPEN_DOCUMENT_TREE);
            showTipActivity(SDCardTipActivity.class);
        } else {
            Uri uri;
            try {
                uri = Uri.parse(uriStr);
                if (uri != null) {
                    handleTreeUri(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } catch (SecurityException se) {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_OPEN_DOCUMENT_TREE);
                showTipActivity(SDCardTipActivity.class);
            }
        }
    }

    @SuppressLint("NewApi")
    private void handleTreeUri(Uri uri, int takeFlags) {
        // Taking the persistable grant lets the saved URI keep working after the app restarts.
        getContentResolver().takePersistableUriPermission(uri, takeFlags);
        DocumentFile document = DocumentFile.fromTreeUri(this, uri);
        if (document != null) {
            // The tree's top becomes the root, so isAtRoot holds there and Back closes the
            // activity. Because the field is static, later instances compare against this path
            // too.
            rootPath = document.getUri().getPath();
            currentDir = new FileItem(document);
            loadDocumentAsync(document, true);
        }
    }

    public void pasteFiles() {
        // The flag is set inside the worker, so it blocks only pastes requested once that thread
        // is running.
        if (!pasting) {
            new Thread(new Runnable() {
                public void run() {
                    pasting = true;
                    try {
                        FileItem.copy(FileManager.this.getClipboardFile(), pasteTarget);
                    } catch (IOException ie) {
                        FileManager.this.message =
                                FileManager.this.getString(R.string.warn_pasted_error);
                        postToastOf(FileManager.this, FileManager.this.message);
                        pasting = false;
                        return;
                    }
                    // A cut removes the source only after the copy succeeded.
                    if (clipboardIsCut) {
                        getAdapterOf(FileManager.this).
                                removeItem(FileManager.this.getClipboardFile(), true);
                    }
                    // Clearing the clipboard after success stops a second paste of the same item.
                    clearClipboardOf(FileManager.this);
                    FileManager.this.message =
                            FileManager.this.getString(R.string.warn_pasted_done);
                    postToastOf(FileManager.this, FileManager.this.message);
                    pasting = false;
                }
            }).start();
        } else {
            showToast(getResources().getString(R.string.file_pasting_erro));
        }
    }

    /**
     * 粘贴到目标目录的对话框
     *
     * @return 粘贴到目标目录的对话框
     */
    private AlertDialogFactory createPasteDialog(final FileItem file) {
        AlertDialogFactory.AlertDialogBuilder dialogBuilder = new AlertDialogFactory.AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.paste);
        dialogBuilder.setMessage(String.format(getString(R.string.dlg_warn_paste_file),
                clipboard.getName(), file.getName()));
        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Stored before pasteFiles, because its worker reads pasteTarget.
                    pasteTarget = file;
                    pasteFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 对话框按取消则关闭本对话框
        dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        return dialogBuilder.create();
    }

    @SuppressLint("InflateParams")
    private AlertDialogFactory createDirDialog(FileItem parent, final boolean inCurrentDir) {
        LayoutInflater li = LayoutInflater.from(this);
        View editView = li.inflate(R.layout.customdialog_editext_contentview, null);
        TextView mNoteView = editView.findViewById(R.id.tv_note);
        mNoteView.setText(R.string.msg_input_dirname);
        mNoteView.setVisibility(View.VISIBLE);
        final EditText textEditor = editView.findViewById(R.id.ed_text);
        textEditor.setInputType(InputType.TYPE_CLASS_TEXT);
        AlertDialogFactory.AlertDialogBuilder dialogBuilder = new AlertDialogFactory.AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.new_dir);
        dialogBuilder.setView(editView);
        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String dirName = textEditor.getText().toString().trim();
                // A blank name stays in the dialog flow with a hint and creates nothing.
                if (TextUtils.isEmpty(dirName)) {
                    showToastOf(FileManager.this, FileManager.this.getString(R.string.please_enter_dir_name));
                    return;
                }
                if (AndroidVersion.isAndroidQOrLater()) {
                    // Names already present in the parent document are rejected before anything is
                    // created.
                    DocumentFile f = parent.documentFile.findFile(dirName);
                    if (f != null) {
                        showToastOf(FileManager.this, FileManager.this.getString(R.string.existed_file));
                        return;
                    }
                    if (createDirAndAddOf(FileManager.this,
                            parent, dirName, inCurrentDir)) {
                        showToastOf(FileManager.this,
                                String.format(FileManager.this.getString(
                                        R.string.fmt_created_dir),
                                        dirName));
                    }
                } else {
                    String dirPath = parent.getPath();
                    File folder = new File(dirPath + "/" + dirName);
                    if (folder.exists()) {
                        showToastOf(FileManager.this, FileManager.this.getString(R.string.existed_file));
                        return;
                    }
                    if (TextUtils.isEmpty(dirName)) {
                        // 信息提示：请输入数据
                        showToastOf(FileManager.this,
                                FileManager.this.getString(R.string.please_enter_dir_name));
                        return;
                    }
                    // 添加到列表
                    if (createDirAndUpdateCountOf(FileManager.this,
                            parent, dirName, inCurrentDir)) {
                        showToastOf(FileManager.this,
                                String.format(
                                        FileManager.this.getString(R.string.fmt_created_dir),
                                        dirName));
                    }
                }
            }
        });
        // 对话框按取消则关闭本对话框
        dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        return dialogBuilder.create();
    }

    private boolean createDirAndAdd(FileItem parent, String dirName, boolean inCurrentDir) {
        // Returns true only when the folder was created and inCurrentDir is set; then the item is
        // added to the visible list, and a count-only load refreshes the empty panel. With
        // inCurrentDir false it returns false, so no success toast appears.
        FileItem item = parent.createDocumentDir(dirName);
        if (item != null && inCurrentDir) {
            this.getListAdapter().addItem(item);
            loadDocumentAsync(currentDir.documentFile, false);
            return true;
        }
        return false;
    }

    private boolean createDirAndUpdateCount(FileItem parent, String dirName, boolean inCurrentDir) {
        // Same rule as createDirAndAdd, but the count comes synchronously from listing currentDir
        // again.
        final FileItem item = parent.createFileDir(dirName);
        if (item != null && inCurrentDir) {
            getListAdapter().addItem(item);
            // 记录文件夹下的所有文件及文件夹
            updateEmptyView(currentDir.listChildren().size());
            return true;
        }
        return false;
    }

    private void showNewDirDialog(FileItem parent, boolean inCurrentDir) {
        createDirDialog(parent, inCurrentDir).show();
    }

    private void showToast(String msg) {
        // Uses the application context, and must run on the main thread; worker threads use
        // showToastLater.
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    // 在主线程显示提示
    private void showToastLater(final String msg) {
        // post() queues the Runnable on the handler's main-thread looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToastOf(FileManager.this, msg);
            }
        });
    }

    private static String sanitizeName(String name) {
        return name.replaceAll("[\r\n\t/]", "");
    }

    /**
     * These static helpers each forward to the instance method of ctx that their name matches.
     */
    private void deleteInBackground(FileManager ctx) {
        ctx.deleteCurrentFile();
    }

    private static void showToastOf(FileManager ctx, String msg) {
        ctx.showToast(msg);
    }

    private static void postToastOf(FileManager ctx, String msg) {
        ctx.showToastLater(msg);
    }

    private static void clearClipboardOf(FileManager ctx) {
        ctx.clearClipboard();
    }

    private static boolean createDirAndUpdateCountOf(FileManager ctx, FileItem parent, String dirName, boolean inCurrentDir) {
        return ctx.createDirAndUpdateCount(parent, dirName, inCurrentDir);
    }

    private static boolean createDirAndAddOf(FileManager ctx, FileItem parent, String dirName, boolean inCurrentDir) {
        return ctx.createDirAndAdd(parent, dirName, inCurrentDir);
    }

    /**
     * Called from the delete and paste worker threads as well as from the rename dialog.
     */
    private static FileListAdapter getAdapterOf(FileManager ctx) {
        return ctx.getListAdapter();
    }

    public void setDocumentRoot(DocumentFile document) {
        // Instance method writing a static field, so the value is used by whichever instance runs
        // onCreate next on Q or later.
        documentRoot = document;
    }
}
