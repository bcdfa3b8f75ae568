package com.ai.bss.terminal;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

@SpringBootApplication(scanBasePackages = {"com.ai"})
@EnableCaching
public class TerminalApp{
    
    public static void main(String[] args)
            throws Exception
    {
        SpringApplication.run(TerminalApp.class, args);
    }
}
