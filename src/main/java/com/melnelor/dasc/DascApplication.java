package com.melnelor.dasc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the service; it scans com.melnelor, so the beans of the framework replacements start beside dasc's.
 */
@SpringBootApplication(scanBasePackages = "com.melnelor")
public class DascApplication {

    public static void main(String[] args) {
        SpringApplication.run(DascApplication.class, args);
    }
}
