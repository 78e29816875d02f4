-- The cage switch table: the global row cageSwitch, every other row an app excluded from CPU isolation.
CREATE TABLE IF NOT EXISTS t_monitor_cage_switch (
    fid BIGINT NOT NULL PRIMARY KEY,
    fkey VARCHAR(100) NOT NULL UNIQUE,
    fvalue VARCHAR(50),
    fdescription VARCHAR(255),
    fupdatetime DATETIME
);
INSERT IGNORE INTO t_monitor_cage_switch VALUES (1, 'cageSwitch', 'ON', '', NOW());
