/*
 * pjsua2 log writer whose write method ignores every log entry it receives.
 */
package com.mibeto.mainui;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

class MyLogWriter extends LogWriter {
    @Override
    public void write(LogEntry entry) {
    }
}
