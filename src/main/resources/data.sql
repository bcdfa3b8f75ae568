-- Code tables the service reads (rb_cha_spec_val) and the product category; idempotent.
INSERT IGNORE INTO rb_cha_spec_val (CHA_SPEC_VAL_ID, CHA_SPEC_ID, DISPLAY_VALUE, CODE) VALUES
(701002001, 701002, 'MQTT', 'MQTT'),
(701002002, 701002, 'CoAP', 'CoAP'),
(701002003, 701002, 'LwM2M', 'LwM2M'),
(701003001, 701003, '设备', 'device'),
(701003002, 701003, '网关', 'gateway'),
(701003003, 701003, '平台网关', 'platformGateway'),
(701004001, 701004, 'JSON', 'json'),
(701004002, 701004, '二进制', 'binary'),
(701005001, 701005, '注册', 'registered'),
(701005002, 701005, '激活', 'activated'),
(701005003, 701005, '停用', 'disabled'),
(701008001, 701008, '在线', 'online'),
(701008002, 701008, '离线', 'offline'),
(701008003, 701008, '锁定', 'locked'),
(701016001, 701016, '密钥认证', 'secret'),
(701016002, 701016, '产品key认证', 'productKey'),
(701016003, 701016, '设备ID认证', 'deviceId'),
(701020001, 701020, '正常', 'normal'),
(701020002, 701020, '暂停', 'paused');

INSERT IGNORE INTO res_resource_spec_category (CATEGORY_ID, CATEGORY_NAME) VALUES (1, '通用设备');
