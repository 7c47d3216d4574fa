/*
 * Stand-in for the Star Micronics StarIO SDK (com.starmicronics.stario), which no registry serves.
 * Only what the app calls; written from the app's callers.
 */
package com.starmicronics.stario;

/** A printer's status as read by StarIOPort. offline is set whenever the printer cannot print. */
public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
}
