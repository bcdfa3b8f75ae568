/*
 * Starts the Spring Boot service; component scanning, JPA entity discovery and repository creation
 * all cover the whole com.ai package tree, and Spring's cache annotations are switched on.
 */
package com.ai.bss.terminal;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@SpringBootApplication(scanBasePackages = {"com.ai"})
@EnableCaching
@EntityScan("com.ai")
@EnableJpaRepositories("com.ai")
public class TerminalApp{
    
    public static void main(String[] args)
            throws Exception
    {
        SpringApplication.run(TerminalApp.class, args);
    }
}
