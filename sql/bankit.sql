-- Database bankit: table reg, the registered callers, written by BankITVerification and read by EnquireInfo.
CREATE DATABASE IF NOT EXISTS bankit;
USE bankit;
CREATE TABLE IF NOT EXISTS reg (
    mobile_no VARCHAR(20),
    network VARCHAR(20),
    meansOfidentificatn VARCHAR(20),
    identificationId VARCHAR(50),
    dateCreated DATETIME
);
