-- Settlement text -> JSON segments read by CtpBillImporter.
-- Lines (\n or \r\n, as the 22824 bill's # become) "<name> <number>" go to the funds segment (attr/val), lines
-- "<date> <time> <contract> <买|卖> <lots> 手 @ <price>" to the trade record segment (contents by column),
-- the first line and the line "日期 <yyyyMMdd>" to the bill segment.
local function q(s)
    return '"' .. tostring(s):gsub('\\', '\\\\'):gsub('"', '\\"') .. '"'
end

local function arr(t)
    local out = {}
    for i, v in ipairs(t) do out[i] = q(v) end
    return '[' .. table.concat(out, ',') .. ']'
end

function parseWithText(text)
    local head, day, attr, val = nil, '', {}, {}
    local cols = { ['成交日期'] = {}, ['合约'] = {}, ['买/卖'] = {}, ['手数'] = {}, ['成交价'] = {} }
    for line in string.gmatch(text or '', '[^\r\n]+') do
        local d, t, code, dir, lots, price = string.match(line, '^(%S+) (%S+) (%S+) (%S+) (%d+) 手 @ (%S+)$')
        local name, num = string.match(line, '^(%S+) (%-?[%d%.]+)$')
        if d then
            table.insert(cols['成交日期'], d .. ' ' .. t)
            table.insert(cols['合约'], code)
            table.insert(cols['买/卖'], dir)
            table.insert(cols['手数'], lots)
            table.insert(cols['成交价'], price)
        elseif name == '日期' then
            day = num
        elseif name then
            if name == '权益' then name = '客户权益' end
            table.insert(attr, name)
            table.insert(val, num)
        elseif head == nil then
            head = line
        end
    end
    local contents = {}
    for k, v in pairs(cols) do table.insert(contents, q(k) .. ':' .. arr(v)) end
    return '[' .. '{"segment":"交易结算单","attr":["标题","日期"],"val":' .. arr({ head or '', day }) .. '},'
        .. '{"segment":"资金状况","attr":' .. arr(attr) .. ',"val":' .. arr(val) .. '},'
        .. '{"segment":"成交记录","contents":{' .. table.concat(contents, ',') .. '}}]'
end
