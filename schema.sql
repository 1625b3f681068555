-- the database, user and table of the headline puller; run as root: mysql < schema.sql
CREATE DATABASE IF NOT EXISTS cs6601p3 CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'cs6601p3'@'localhost' IDENTIFIED BY 'cs6601p3';
GRANT ALL PRIVILEGES ON cs6601p3.* TO 'cs6601p3'@'localhost';

CREATE TABLE IF NOT EXISTS cs6601p3.headlines (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	text VARCHAR(1024) NOT NULL,
	date DATE NOT NULL,
	stock VARCHAR(16) NOT NULL,
	dataset INT NOT NULL
);
