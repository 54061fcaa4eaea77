-- sample archive: concentrator CON001, meter AAA behind it, meter BBB reached over TCP
INSERT IGNORE INTO am_device (id, parent_id, atype, device_num, device_address, scheme_code, service_type_code, service_id, ptct, device_pwd, metering_code, conn_type, ip, port, branch_code, meter_sort)
VALUES ('C1', NULL, '1', 'CON-0001', 'CON001', '376', 'AMI', 'S1', NULL, NULL, NULL, '0', NULL, NULL, 'B01', NULL),
       ('M1', 'C1', '0', 'MTR-0001', 'AAA', '645', 'AMI', 'S1', '60', '000000', '1', '0', NULL, NULL, 'B01', '1'),
       ('M2', NULL, '2', 'MTR-0002', 'BBB', '645', 'AMI', 'S1', NULL, '000000', '2', '1', '127.0.0.1', '9000', 'B01', '1');

INSERT IGNORE INTO amr_fields (id, description, field_type, data_type, field_unit, ptct_calc_flag)
VALUES ('00010000', 'forward active energy total', 'R', '1', 'kWh', 1),
       ('04000101', 'meter date', 'RW', '0', NULL, 0);
