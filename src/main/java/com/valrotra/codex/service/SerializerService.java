/*
 * Keeps at most one background import or export job, together with the book DAO the jobs work
 * through. A screen binds, sets its listener and calls one of the export or import methods. Each
 * of those methods passes its job and options to the private run. Starting a new job cancels the
 * running one, and the same DAO is reused across jobs until stop closes it. The listener is kept
 * on the service as well as on the job, so a job started later also reports to it.
 */
package com.valrotra.codex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.manage.task.BackgroundTask;
import com.valrotra.codex.manage.task.CsvManager;
import com.valrotra.codex.manage.task.RisExportManager;
import com.valrotra.codex.manage.task.RisImportManager;
import com.valrotra.codex.manage.task.XmlExportManager;
import com.valrotra.codex.manage.task.XmlImportManager;
import com.valrotra.codex.manage.task.TaskListener;

/**
 * Runs one import or export at a time, in CSV, XML or RIS, and reports its progress, end and
 * errors to the listening screen.
 */
public class SerializerService extends Service {

    /**
     * The current job, or null after stop.
     */
    private BackgroundTask manager;

    /**
     * Opened by the first job and reused by each later one until stop closes it.
     */
    private BookDAO bookDao;

    private TaskListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder wraps this same service instance.
        return new SerializerBinder(this);
    }

    /**
     * Null stops reporting; the job's last event is kept for the next listener.
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
        // A job already running switches to the new listener at once.
        if (manager != null) {
            manager.setListener(listener);
        }
    }

    /**
     * Ends the running job and the service.
     */
    public void stop() {
        if (manager != null) {
            // The job is cancelled before the DAO it works through is closed.
            manager.cancel();
            manager = null;
        }
        if (bookDao != null) {
            bookDao.close();
            bookDao = null;
        }
        stopSelf();
    }

    private void run(BackgroundTask task, Object... parameters) {
        // A new request cancels the running job; requests are never queued.
        if (manager != null) {
            manager.cancel();
        }
        manager = task;
        if (bookDao == null) {
            bookDao = new BookDAO(this);
        }
        // Each job receives the DAO at index 0, followed by the caller's parameters in order. For
        // example, importRis passes path, ignoreNonBooks and ignoreDuplicates, so its job gets
        // four arguments.
        Object[] arguments = new Object[parameters.length + 1];
        arguments[0] = bookDao;
        System.arraycopy(parameters, 0, arguments, 1, parameters.length);
        // The listener is set before start, so the job's first event already has a receiver.
        manager.setListener(listener);
        manager.start(arguments);
    }

    public void exportCsv(String path, Boolean firstLine, Character separator, Character quote, String dateFormat,
            String[] columns, Class daoClass, NamedEntity entity, FilterType filter, String search) {
        // Boxed and primitive options alike reach the job as objects through the varargs.
        run(CsvManager.getExporter(), path, firstLine, separator, quote, dateFormat, columns, daoClass, entity,
                filter, search);
    }

    public void importCsv(String path, boolean firstLine, boolean ignoreDuplicates, char separator, char quote,
            String dateFormat, String dateRegex, String[] columns) {
        run(CsvManager.getImporter(), path, firstLine, ignoreDuplicates, separator, quote, dateFormat, dateRegex,
                columns);
    }

    public void exportXml(String path, String dateFormat, String[] columns, Class daoClass, NamedEntity entity,
            FilterType filter, String search) {
        run(XmlExportManager.getInstance(), path, dateFormat, columns, daoClass, entity, filter, search);
    }

    /**
     * Imports an XML file.
     */
    public void importXml(String path, boolean ignoreDuplicates, String dateFormat, String dateRegex) {
        run(XmlImportManager.getInstance(), path, ignoreDuplicates, dateFormat, dateRegex);
    }

    /**
     * Exports to a RIS file.
     */
    public void exportRis(String path, boolean breakLongLines, Class daoClass, NamedEntity entity, FilterType filter,
            String search) {
        run(RisExportManager.getInstance(), path, breakLongLines, daoClass, entity, filter, search);
    }

    /**
     * Imports a RIS file.
     */
    public void importRis(String path, boolean ignoreNonBooks, boolean ignoreDuplicates) {
        run(RisImportManager.getInstance(), path, ignoreNonBooks, ignoreDuplicates);
    }
}
