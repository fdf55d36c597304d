// Stand-in for the mail or SMS service that the product sends messages through: it writes each message to the log.
package com.melnelor.bdf.base.ext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LogMessageSender implements MessageSender {

    private static final Logger log = LoggerFactory.getLogger(LogMessageSender.class);

    @Override
    public void send(String loginName, String message) {
        log.info("message to {}: {}", loginName, message);
    }
}
