#!/bin/sh
# Tomcat settings of an Orchestra container (Orchestra 4.15 and later, Java 11 and later)
CATALINA_TMPDIR=/tmp
CATALINA_OUT=/tmp/orchestra/logs/catalina.out
CATALINA_OPTS="$CATALINA_OPTS -XX:MaxRAMPercentage=75.0 -Djava.awt.headless=true -Dfile.encoding=UTF-8"
export CATALINA_TMPDIR CATALINA_OUT CATALINA_OPTS
