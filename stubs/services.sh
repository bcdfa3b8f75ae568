#!/usr/bin/env bash
# Stand-in for the platform's hosting: makes sure the local MariaDB and Redis run on this
# machine (installing them from Debian's packages only where they are missing) and that the
# service's database `aiot` exists.
set -euo pipefail

up() { timeout 1 bash -c "</dev/tcp/127.0.0.1/$1" 2>/dev/null; }
wait_for() { for _ in $(seq 1 60); do up "$1" && return 0; sleep 1; done; echo "port $1 did not open" >&2; return 1; }
sudo_() { if [ "$(id -u)" = 0 ]; then "$@"; else sudo "$@"; fi; }

if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ] || ! command -v redis-server >/dev/null; then
  sudo_ apt-get update -q
  sudo_ env DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server redis-server
fi

if ! up 3306; then
  sudo_ mkdir -p /run/mysqld && sudo_ chown mysql:mysql /run/mysqld 2>/dev/null || true
  sudo_ start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql
  wait_for 3306
fi
if ! up 6379; then
  sudo_ redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no
  wait_for 6379
fi

for _ in $(seq 1 30); do
  mariadb -h 127.0.0.1 -u root -e "CREATE DATABASE IF NOT EXISTS aiot DEFAULT CHARACTER SET utf8mb4" && exit 0
  sleep 1
done
echo "could not create database aiot" >&2
exit 1
