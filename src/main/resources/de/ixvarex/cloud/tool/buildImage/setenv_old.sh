#!/bin/sh
# Tomcat settings of an Orchestra container (Orchestra before 4.15, Java 8)
CATALINA_TMPDIR=/tmp
CATALINA_OUT=/tmp/orchestra/logs/catalina.out
CATALINA_OPTS="$CATALINA_OPTS -XX:+UnlockExperimentalVMOptions -XX:+UseCGroupMemoryLimitForHeap -Djava.awt.headless=true -Dfile.encoding=UTF-8"
export CATALINA_TMPDIR CATALINA_OUT CATALINA_OPTS
