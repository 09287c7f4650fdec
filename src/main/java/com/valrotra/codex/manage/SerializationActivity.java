/*
 * Base activity for import and export screens that drive SerializerService. onCreate reads the
 * selection extras (DAO class, entity, filter, search term), and onSaveInstanceState and
 * onRestoreInstanceState carry them across recreation. startSerializer starts and binds the
 * service, and SerializationServiceConnection then stores it and registers the activity as
 * listener. onDone, onError and cancelling the dialog all end in stopSerializer. While exporting,
 * the exporting and stopOnDestroy flags keep the service running through recreation, and it is
 * rebound on restore.
 */
package com.valrotra.codex.manage;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.CodexActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.manage.task.TaskListener;
import com.valrotra.codex.service.SerializerService;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.ProgressDialogFragment;
import com.valrotra.codex.utils.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Base activity that runs the SerializerService and shows its progress
 */
abstract public class SerializationActivity extends SherlockFragmentActivity
    implements TaskListener, DialogResultListener
{
    private Class daoClass;
    private NamedEntity selectedEntity;    
    private FilterType menuOption = FilterType.NONE;
    private String searchTerm;
    private ProgressDialogFragment progressDialog;
    private boolean exporting;
    private FileStorage fileStorage;
    /**
     * This flag is package-visible; setProgressDialog and onSaveInstanceState clear it so that
     * onDestroy leaves the service running.
     */
    boolean stopOnDestroy = true;
    private boolean exportEnabled = true;

    SerializerService serializerService;
    /**
     * Set as soon as binding is requested, before onServiceConnected runs.
     */
    private boolean serviceBound;
    
    private final SerializationServiceConnection serviceConnection = new SerializationServiceConnection(this);
    
    private void bindSerializerService(Intent intent) {
        bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
        this.serviceBound = true;
    }
    
    /**
     * unbindService throws IllegalArgumentException when not bound; it is swallowed so repeated
     * calls are harmless.
     */
    private void unbindSerializerService() {
        try {
            unbindService(this.serviceConnection);
        } catch(IllegalArgumentException e) {
            //Service not bound
        }
        
        this.serviceBound = false;
    }

    /**
     * Returns the path of the file passed in the intent data.
     * If the file can't be reached directly, its content is copied to a temporal place
     * so it is accesible in disk by the serializer service.
     */
    protected final String getFilePath(String extension) {
        // Returns null when the intent has no data, the copy fails, or no file exists at the end.
        // It requires onCreate to have run, since it uses fileStorage.
        String result = null;
        
        if (this.getIntent() != null && this.getIntent().getData() != null) {
            // When the file exists directly, the encoded path itself is returned; only the
            // existence check uses the decoded form.
            result = this.getIntent().getData().getEncodedPath();
            File rawFile = new File(StringUtils.decodePath(result));
            
            if (!rawFile.exists()) {
                // Try to copy the file to a globally accesible place, so it can be
                // accesible by the serializer service
                try {
                    File tempDir = new File(this.fileStorage.getDirectory(), "temp");

                    if (!tempDir.exists()) {
                        tempDir.mkdir();
                    }

                    // A fixed name means each copy overwrites the last one; for example, extension
                    // csv gives temp/content.csv under the storage directory.
                    rawFile = new File(tempDir, "content." + extension);

                    try (InputStream is =
                            this.getContentResolver().openInputStream(
                                    this.getIntent().getData());
                        FileOutputStream out = new FileOutputStream(rawFile)) {

                        byte buffer[] = new byte[4096];
                        int count = 0;

                        // read returns -1 at the end of the stream; any count that is not positive
                        // ends the loop.
                        do {
                            count = is.read(buffer);

                            if (count > 0) {
                                out.write(buffer, 0, count);
                            } else {
                                break;
                            }

                        } while (true);

                        out.flush();
                    }
                    
                    
                    // Reuse the result variable
                    result = rawFile.getAbsolutePath();
                    
                } catch(Exception e) {
                    // Invalidate the file
                    rawFile = null;
                }
            }
            
            if (rawFile == null || !rawFile.exists()) {
                result = null;
            }
        }
        
        return result;
    }

    @Override
    public void onDone() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        this.exporting = false;
        this.stopSerializer();
    }
    
    /**
     * This replaces any earlier dialog, dismissing it first so that only one is ever shown.
     */
    public final void setProgressDialog(ProgressDialogFragment progressDialog) {
        // The serializer is no longer stopped when this activity is destroyed
        this.stopOnDestroy = false;

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        this.progressDialog = progressDialog;
    }
    
    /**
     * false registers this activity as the service listener and true clears it; the connection
     * passes false on connect and true on disconnect.
     */
    protected final void setServiceCallback(boolean callback) {
        if (this.serializerService != null) {
            this.serializerService.setListener(callback ? null : this);
        }
    }
    
    /**
     * Hook for subclasses, called once the service reference is set and the listener is
     * registered.
     */
    protected void onServiceBound() {
    }

    @Override
    public void onError(int error) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        
        this.exporting = false;
        this.stopSerializer();
    }

    public final Class getDaoClass() {
        return this.daoClass;
    }
    
    /**
     * Starts the serializer service and binds to it
     */
    protected final void startSerializer(int serializerType) {
        Intent intent = new Intent(this, SerializerService.class);
        intent.putExtra("serviceTypeKey", serializerType);
        
        startService(intent);
        bindSerializerService(intent);
    }
    
    public final NamedEntity getSelectedEntity() {
        return this.selectedEntity;
    }
    
    public final FilterType getMenuOption() {
        return this.menuOption;
    }
    
    public final String getSearchTerm() {
        return this.searchTerm;
    }
    
    /**
     * True if this task has a DAO class or a menu option selected
     */
    public final boolean hasSelection() {
        // Either a DAO class or a filter other than NONE counts as a selection.
        return this.daoClass != null || this.menuOption != FilterType.NONE;
    }
    
    public final ProgressDialogFragment getProgressDialog() {
        return this.progressDialog;
    }
    
    public final void setExporting() {
        this.exporting = true;
    }
    
    public final boolean isExportEnabled() {
        return this.exportEnabled;
    }
    
    public final void disableExport() {
        this.exportEnabled = false;
    }
    
    public final SerializerService getSerializerService() {
        return this.serializerService;
    }
    
    /**
     * The listener is detached before stop is called. The service is unbound and stopped only when
     * the bound flag is set, and serializerService itself is not cleared here.
     */
    protected final void stopSerializer() {
        if (this.serializerService != null) {
            this.serializerService.setListener(null);
            this.serializerService.stop();
        }
        
        if (this.serviceBound) {
            unbindSerializerService();
            
            Intent intent = new Intent(this, SerializerService.class);
            stopService(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must exist before getFilePath is called, since that method places its temp copies under
        // this storage directory.
        this.fileStorage = new FileStorage(this);
        
        // Extract the extras that may have been set on the intent
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            this.daoClass = (Class)extras.getSerializable("daoClass");
            this.selectedEntity = (NamedEntity) extras.getParcelable("singleSelectedEntity");
            this.menuOption = (FilterType) extras.getSerializable("menuOptionFlag");

            // The search term is read only for SEARCH filters, so it stays null for every other
            // option.
            if (this.menuOption == FilterType.SEARCH) {
                this.searchTerm = extras.getString("searchTermKey");
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
        // This is skipped after setProgressDialog or a save during export, so the job outlives the
        // activity.
        if (this.stopOnDestroy) {
            this.stopSerializer();
        }
        
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // A null item becomes 0 and is handled by the superclass.
        switch(item == null ? 0 : item.getItemId()) {
        case android.R.id.home:
            Intent upIntent = new Intent(this, CodexActivity.class);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.daoClass = (Class) savedInstanceState.getSerializable("daoClass");
        this.selectedEntity = (NamedEntity) savedInstanceState.getParcelable("singleSelectedEntity");
        this.menuOption = (FilterType) savedInstanceState.getSerializable("menuOptionFlag");
        
        this.searchTerm = savedInstanceState.getString("searchTermKey");
        this.exporting = savedInstanceState.getBoolean("exportingIsActive");
        this.exportEnabled = savedInstanceState.getBoolean("exportEnabled");
        
        // The service is still running, so only binding is needed; the connection then
        // re-registers this activity as listener.
        if (this.exporting) {
            Intent intent = new Intent(this, SerializerService.class);
            bindSerializerService(intent);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These are the same keys that onCreate reads from the intent extras.
        outState.putSerializable("daoClass", this.daoClass);
        outState.putParcelable("singleSelectedEntity", this.selectedEntity);
        outState.putSerializable("menuOptionFlag", this.menuOption);
        outState.putString("searchTermKey", this.searchTerm);
        outState.putBoolean("exportingIsActive", this.exporting);
        outState.putBoolean("exportEnabled", this.exportEnabled);
        
        if (this.exporting) {
            // Unbind from the service while the activity is recreated
            unbindSerializerService();
            // Recreation must not stop the running service, with or without a progress dialog.
            this.stopOnDestroy = false;

            if (this.progressDialog != null) {
                // setProgressDialog supplies a new dialog.
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }
        
        super.onSaveInstanceState(outState);
    }
}
