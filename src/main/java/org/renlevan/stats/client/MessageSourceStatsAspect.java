/*
 * Counts how often each message code is requested from a Spring MessageSource. Three pieces of
 * before-advice match the three getMessage overloads, take the code or codes from the call's first
 * argument and add them to one static StatsHarvester. Counting happens only while the shared flag
 * set through setActive is on, and whoever calls getStatsHarvester reads the counts out.
 */
package org.renlevan.stats.client;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.springframework.context.MessageSourceResolvable;

@Aspect
public class MessageSourceStatsAspect {

    /**
     * One harvester for every instance of the aspect, so counts from all woven classes land in the
     * same map.
     */
    private static StatsHarvester statsHarvester = new StatsHarvester();

    /**
     * Volatile so a change made by setActive on one thread is seen by threads running getMessage;
     * false until started, so nothing is counted before that.
     */
    private static volatile boolean active = false;

    @Pointcut("execution(public String org.springframework.context.MessageSource.getMessage(String, Object[], String, java.util.Locale))")
    public void getMessageWithDefaultMessage() {
    }

    @Pointcut("execution(public String org.springframework.context.MessageSource.getMessage(String, Object[], java.util.Locale))")
    public void getMessageWithoutDefaultMessage() {
    }

    @Pointcut("execution(public String org.springframework.context.MessageSource.getMessage(org.springframework.context.MessageSourceResolvable, java.util.Locale))")
    public void getMessageWithMessageSourceResolvable() {
    }

    @Before("getMessageWithDefaultMessage()")
    @SuppressAjWarnings
    public void harvestWithDefaultMessage(final JoinPoint joinPoint) {
        if (active) {
            final Object[] args = joinPoint.getArgs();
            final String arg = (String) args[0];
            statsHarvester.collect(arg);
        }
    }

    @Before("getMessageWithoutDefaultMessage()")
    @SuppressAjWarnings
    public void harvestWithoutDefaultMessage(final JoinPoint joinPoint) {
        if (active) {
            final Object[] args = joinPoint.getArgs();
            final String arg = (String) args[0];
            statsHarvester.collect(arg);
        }
    }

    @Before("getMessageWithMessageSourceResolvable()")
    @SuppressAjWarnings
    public void harvestWithMessageSourceResolvable(final JoinPoint joinPoint) {
        if (active) {
            final Object[] args = joinPoint.getArgs();
            // Every code in the resolvable's array gets one count per call, e.g. codes {"a.b",
            // "b"} add 1 to both.
            final MessageSourceResolvable arg = (MessageSourceResolvable) args[0];
            statsHarvester.collect(arg.getCodes());
        }
    }

    public static void setActive(final boolean active) {
        MessageSourceStatsAspect.active = active;
    }

    public static StatsHarvester getStatsHarvester() {
        return statsHarvester;
    }

}
