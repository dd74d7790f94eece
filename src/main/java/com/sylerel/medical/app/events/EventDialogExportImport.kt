package com.sylerel.medical.app.events

/** Asks for the export/import dialog. */
class EventDialogExportImport
