#!/usr/bin/env bash
# Starts the terminal service on port 8080 with what it needs on this machine: MariaDB and Redis
# (stubs/services.sh) and the LwM2M server stand-in on port 8088 (stubs/lwm2m/Lwm2mServer.java).
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/services.sh
if ! timeout 1 bash -c "</dev/tcp/127.0.0.1/8088" 2>/dev/null; then
  nohup java stubs/lwm2m/Lwm2mServer.java 8088 > lwm2m-server.log 2>&1 &
fi
exec mvn -q -B spring-boot:run
